/*
 * Runs the app from its launcher entry and prints each step rather than asserting anything. The
 * ticket service replacement is started first and its address is published as a system property,
 * so the app reaches it from the first screen on. The splash is built from the package's launch
 * intent. The main looper is then pumped until the splash records the next activity it started,
 * and that activity is built from the same intent so it receives the same extras. Once its city
 * spinner has an adapter, the entries and the selection are printed.
 */
package com.fennobex.paytix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.fennobex.paytix.activities.ActivitySplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ticketservice.TicketServiceStub;

/**
 * Starts PayTix the way a user does, with Robolectric as the host: the ticket service
 * replacement on 127.0.0.1, then the manifest's launcher activity; it follows the splash to
 * ticket entry and prints what that screen shows. Run: mvn -q test -Dtest=PayTixLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class PayTixLauncher {

    @Test
    public void start() throws Exception {
        TicketServiceStub service = TicketServiceStub.start(0);
        // Set before any activity is built so the app's first requests already go to the
        // replacement.
        System.setProperty("paytix.service.url", service.url());
        try {
            // Resolved through the package manager, so the launcher is whatever the manifest
            // declares rather than a class named in the test.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("Ticket service replacement: " + service.url());
            System.out.println("Launcher activity: " + launch.getComponent().getClassName());
            Robolectric.buildActivity(ActivitySplashScreen.class, launch).setup();
            System.out.println("Splash screen shown with its progress bar.");

            Intent next = null;
            // Polls up to 100 times at 100 ms, about ten seconds in all, idling the main looper
            // each round so work posted by the splash can run; if nothing starts in that time,
            // next stays null and the print below fails.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            System.out.println("Splash handed over to: " + next.getComponent().getClassName());

            // The class is loaded by the name in the recorded intent, so the launcher follows
            // whichever screen the splash chose.
            android.app.Activity entry = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next)
                    .setup().get();
            Spinner cities = entry.findViewById(R.id.spinnerCity);
            // Allows the same ten seconds at most for the adapter to appear, idling the looper so
            // results posted to the main thread are applied.
            for (int i = 0; i < 100 && cities.getAdapter() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            SpinnerAdapter adapter = cities.getAdapter();
            System.out.println("Ticket entry, city list (" + adapter.getCount() + " entries):");
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println("  " + adapter.getItem(i));
            }
            System.out.println("Selected: " + cities.getSelectedItem());
        } finally {
            // Stopped in finally so the replacement's port is released even when a wait or lookup
            // fails.
            service.stop();
        }
    }
}
