/*
 * Opens one web page in a window marked secure, setting the caption and loading the page once in
 * onCreate from the launching intent.
 */
package com.fennobex.paytix.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennobex.paytix.R;

/**
 * Shows the page at the extra "url" under the extra "title".
 */
public class ActivityWeb extends AppCompatActivity {
    TextView titleText;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots, recordings and non-secure
        // displays; it is set before the content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_web);
        titleText = findViewById(R.id.textViewTitle_Web);
        webView = findViewById(R.id.webViewPage);
        titleText.setText(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
