/*
 * Robolectric tests of the splash screen and the ticket entry screen. They cover where the city
 * list comes from, how the chosen city is saved and mapped to a client code, the order of the
 * submit checks, the intent that opens the ticket view, and the scan flow through TedPermission
 * and ActivityScanner. The static helpers drive the screen as a user would, then idle the main
 * looper so that posted work finishes before the asserts.
 */
package com.fennobex.paytix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.fennobex.paytix.activities.ActivityScanner;
import com.fennobex.paytix.activities.ActivitySplashScreen;
import com.fennobex.paytix.activities.ActivityTicketEntry;
import com.fennobex.paytix.activities.ActivityTicketView;
import com.fennobex.paytix.application.PayTixApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EntryTest extends PayTixTestBase {

    /**
     * Cities load asynchronously behind a progress dialog, so the spinner has no adapter until the
     * service's answer or the fallback list arrives; waiting here makes every test start from a
     * filled list.
     */
    static ActivityTicketEntry entry() throws InterruptedException {
        ActivityTicketEntry a = launch(ActivityTicketEntry.class, null);
        waitUntil(() -> cities(a).getAdapter() != null);
        return a;
    }

    static Spinner cities(Activity a) {
        return a.findViewById(R.id.spinnerCity);
    }

    static List<String> items(Spinner s) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            list.add(s.getItemAtPosition(i).toString());
        }
        return list;
    }

    /**
     * Selects a city by its label, then idles so the selection listener has run; the first list
     * test shows that listener saving the city under "preferredCity".
     */
    static void choose(Activity a, String city) {
        cities(a).setSelection(items(cities(a)).indexOf(city));
        idle();
    }

    /**
     * Resets toasts first, so the latest toast can only come from this click. Returns the next
     * started activity, or null when the submit was refused.
     */
    static Intent submit(Activity a, String number) {
        ((EditText) a.findViewById(R.id.editTextTicketNumber)).setText(number);
        ShadowToast.reset();
        a.findViewById(R.id.buttonSubmit).performClick();
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void splashShowsProgressThenOpensTicketEntry() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class, launch).setup().get();
        assertNotNull(PayTixApplication.tracker);
        assertTrue(splash.findViewById(R.id.splash_screen_progress_bar).isShown());
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(ActivityTicketEntry.class.getName(), nextScreen());
        // Checked after ticket entry has started: at that point the bar reads 90.
        assertEquals(90, ((ProgressBar) splash.findViewById(R.id.splash_screen_progress_bar)).getProgress());
    }

    @Test
    public void citiesComeFromServiceAndChoiceIsRemembered() throws Exception {
        ActivityTicketEntry a = entry();
        assertEquals("Getting cities...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The spinner starts with the "Select City" prompt, followed by fifteen cities.
        assertEquals(Arrays.asList("Select City", "Berkeley, CA", "Oakland, CA", "Dallas, TX", "Indianapolis, IN",
                "West Hollywood, CA", "Cleveland, OH", "Columbus, OH", "Washington, DC", "Waltham, MA",
                "Somerville, MA", "Philadelphia, PA", "San Francisco, CA", "St. Louis, MO", "LA Sheriff, CA",
                "Cincinnati, OH"), items(cities(a)));
        choose(a, "Waltham, MA");
        assertEquals("Waltham, MA", PreferenceManager.getDefaultSharedPreferences(app()).getString("preferredCity", null));
        // Waltham maps to client code "09", the same code EmailValidator.getClientCode gives.
        assertEquals("09", submit(a, "1234567").getStringExtra("clientCode"));
    }

    @Test
    public void bundledCitiesWhenServiceDownAndSavedCityPreselected() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("preferredCity", "Dallas, TX").commit();
        // With the service stopped, the list is exactly the bundled R.array.cities, and the saved
        // preference still picks the initial selection.
        service.stop();
        ActivityTicketEntry a = entry();
        assertEquals(Arrays.asList(app().getResources().getStringArray(R.array.cities)), items(cities(a)));
        assertEquals("Dallas, TX", cities(a).getSelectedItem().toString());
        choose(a, "Cincinnati, OH");
        assertEquals("21", submit(a, "2468135").getStringExtra("clientCode"));
    }

    @Test
    public void submitOpensTicketView() throws Exception {
        ActivityTicketEntry a = entry();
        choose(a, "Philadelphia, PA");
        Intent next = submit(a, "1234567");
        assertEquals(ActivityTicketView.class.getName(), next.getComponent().getClassName());
        assertEquals("1234567", next.getStringExtra("ticketNumber"));
        assertEquals("Philadelphia, PA", next.getStringExtra("cityName"));
        assertEquals("11", next.getStringExtra("clientCode"));
        assertEquals("ticket_entry", next.getStringExtra("activity"));
    }

    @Test
    public void submitChecksInputInOrder() throws Exception {
        ActivityTicketEntry a = entry();
        String verify = "Please verify city selected or enter a valid ticket number.";
        choose(a, "Dallas, TX");
        // An empty number and the "Select City" prompt give the same message, so both are checked
        // before the number's length.
        assertToast(verify, submit(a, ""));
        choose(a, "Select City");
        assertToast(verify, submit(a, "1357913"));
        choose(a, "Dallas, TX");
        // A six-digit number and a thirteen-digit number are both refused; the next line shows a
        // seven-digit number with surrounding spaces passing and arriving trimmed.
        assertToast("Invalid ticket number.", submit(a, "135791"));
        assertToast("Invalid ticket number.", submit(a, "1357913123456"));
        assertEquals("1234567", submit(a, " 1234567 ").getStringExtra("ticketNumber"));
        // Removing every network comes last: a valid city and number now fail only on
        // connectivity, which shows that this check runs after the input checks.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertToast("Currently no connection available. Please try again later.", submit(a, "1357913"));
    }

    static void assertToast(String text, Intent started) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertNull(started);
    }

    @Test
    public void scannedNumberFillsTicketField() throws Exception {
        // Registers TedPermission's content provider under the app's authority and grants both
        // permissions up front, so the request can succeed without a prompt.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.fennobex.paytix.tedpermissionprovider");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityTicketEntry a = entry();
        a.findViewById(R.id.buttonScan).performClick();
        idle();
        Intent ted = shadowOf(app()).getNextStartedActivity();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(ted.getStringArrayExtra("permissions")));
        // Running TedPermissionActivity with the permissions already granted leads to the granted
        // callback, which opens the scanner for a result.
        Robolectric.buildActivity(TedPermissionActivity.class, ted).setup();
        idle();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, scan.requestCode);
        assertEquals(ActivityScanner.class.getName(), scan.intent.getComponent().getClassName());
        ActivityScanner scanner = Robolectric.buildActivity(ActivityScanner.class, scan.intent).setup().get();
        // A CODE_128 barcode reading "1234567" is passed straight to the scanner's result handler,
        // which sets RESULT_OK.
        scanner.handleResult(new Result("1234567", null, null, BarcodeFormat.CODE_128));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's result intent is handed back to the entry screen as the answer to request
        // code 1, and the entry screen copies the number into the field.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("1234567", ((EditText) a.findViewById(R.id.editTextTicketNumber)).getText().toString());
    }
}
