/*
 * Scans a barcode with the camera and returns its text to the caller. onCreate makes a
 * ZXingScannerView the whole content, and onResume and onPause start and stop the camera.
 * handleResult puts the decoded text under the extra result with RESULT_OK and finishes.
 */
package com.fennobex.paytix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ActivityScanner extends Activity implements ZXingScannerView.ResultHandler {

    @Override
    public void handleResult(Result rawResult) {
        String scannedData = rawResult.getText();
        Intent callingIntent = new Intent();
        callingIntent.putExtra("result", scannedData);
        setResult(RESULT_OK, callingIntent);
        finish();
    }

    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera in onPause releases it whenever the screen leaves the foreground,
        // and onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set again on every resume, before startCamera() is called.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
     }
}
