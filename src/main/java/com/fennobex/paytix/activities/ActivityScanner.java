package com.fennobex.paytix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import h2.m_2;

import o3.a_2;

/**
 * Scanner screen launched for a result.
 */
public class ActivityScanner extends Activity implements a_2.a_3 {

    @Override
    public void a(m_2 rawResult) {
        String scannedData = rawResult.f();
        Intent callingIntent = new Intent();
        callingIntent.putExtra("result", scannedData);
        setResult(RESULT_OK, callingIntent);
        finish();
    }

    private a_2 scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        scannerView = new a_2(this);
        setContentView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.d();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set again on every resume, before c() is called.
        scannerView.setResultHandler(this);
        scannerView.c();
     }
}
