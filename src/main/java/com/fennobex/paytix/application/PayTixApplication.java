package com.fennobex.paytix.application;

import android.app.Application;

import q0.d_2;
import q0.j_2;

public class PayTixApplication extends Application {
	
	/**
	 * Set only in onCreate, so both fields are null before it runs.
	 */
	public static d_2 analytics;
	public static j_2 tracker;
	
    @Override
    public void onCreate() {
        super.onCreate();
        
        analytics = d_2.k(this);
        analytics.o(1800);
        tracker = analytics.m("UA-00000000-0");
        tracker.c(true);
        tracker.a(true);
        tracker.b(true);
    }

}
