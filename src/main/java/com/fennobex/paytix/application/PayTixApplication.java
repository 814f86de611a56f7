/*
 * Configures app-wide analytics when the process starts. onCreate gets the Analytics instance and
 * creates one Tracker with exception reporting, advertising-id collection and automatic activity
 * tracking on. Both are kept in static fields for other code.
 */
package com.fennobex.paytix.application;

import android.app.Application;

import analytics.Analytics;
import analytics.Tracker;

public class PayTixApplication extends Application {
	
	public static Analytics analytics;
	public static Tracker tracker;
	
    @Override
    public void onCreate() {
        super.onCreate();
        
        analytics = Analytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

}
