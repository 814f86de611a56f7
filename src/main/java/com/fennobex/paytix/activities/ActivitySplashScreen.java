package com.fennobex.paytix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.fennobex.paytix.R;

/**
 * Shows a progress bar for a fixed time, then hands over to ticket entry.
 */
public class ActivitySplashScreen extends androidx.appcompat.app.AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_activity_splash_screen);

        progressBar = findViewById(R.id.splash_screen_progress_bar);

        // simulating a long running task in separate thread.
        Thread myThread = new Thread (new Runnable() {
            // Runs off the UI thread so the sleeps do not block drawing. finish() comes after the
            // next screen starts, so the splash is not left to return to.
            @Override
            public void run() {
                // animating the progressbar in 10 steps.
                animateProgress();

                //open ticket entry screen, unless this splash was left or replaced meanwhile
                if (!isFinishing() && !isDestroyed()) {
                    openTicketEntry();
                }

                // finishing this activity.
                finish();
            }
        });
        // starting the thread on creation of activity.
        myThread.start();
    }

    private void animateProgress() {
        // progress goes from 0 to 90 in steps of 10.
        int value = 0;
        // Ten passes of 200 ms each take about 2 seconds. The bar reaches 90 and is never set to
        // 100.
        while (value < 100) {

            try {

                // wait 200 milliseconds between steps.
                Thread.sleep(200);
                progressBar.setProgress(value);

            } catch (Exception e) {

                e.printStackTrace();
            }

            // increment to show the progress.
            value += 10;
        }
    }

    private void openTicketEntry()
    {
        Intent startTicketEntry = new Intent(ActivitySplashScreen.this, ActivityTicketEntry.class);

        startActivity(startTicketEntry);
    }
}
