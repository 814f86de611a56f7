/*
 * Exercises the settings area: the settings list, the info page with its web pages, and the
 * contact email screen. Navigation is checked by reading the next started intent after each click.
 * Web pages are checked by launching the web screen with those same extras and reading the URL its
 * WebView last loaded. The contact screen saves through its options menu, and both of its tests
 * read the default shared preferences directly.
 */
package com.fennobex.paytix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.fennobex.paytix.activities.*;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends PayTixTestBase {

    /**
     * Throws when nothing was started, so the test fails at the click that should have navigated.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsAndBottomBarOpenTheirScreens() {
        Activity a = launch(ActivitySetting.class, null);
        a.findViewById(R.id.support).performClick();
        // Support opens a chooser; the send intent sits inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("PayTix Version: 1.0"));
        a.findViewById(R.id.about).performClick();
        assertEquals(ActivityInfo.class.getName(), next(a));
        a.findViewById(R.id.contact).performClick();
        assertEquals(ActivityAddUserInfo.class.getName(), next(a));
        a.findViewById(R.id.ticketlist).performClick();
        assertEquals(ActivityTicketList.class.getName(), next(a));
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_payment);
        assertEquals(ActivityTicketEntry.class.getName(), next(a));
    }

    @Test
    public void infoShowsTheVersionAndOpensItsPages() {
        Activity a = launch(ActivityInfo.class, null);
        assertEquals("PayTix Version: 1.0", text(a, R.id.textViewVersionNumber));
        int[] buttons = {R.id.buttonAbout, R.id.buttonTerms, R.id.buttonPrivacy};
        String[][] pages = {{"About PayTix", "about"}, {"Terms & Conditions", "terms"}, {"Privacy Policy", "privacy"}};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            Intent page = shadowOf(a).getNextStartedActivity();
            assertEquals(ActivityWeb.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i][0], page.getStringExtra("title"));
            // Each page's URL is a shared base plus the page key from pages and the .jsp ending.
            String url = "https://portal.example/docs/" + pages[i][1] + ".jsp";
            assertEquals(url, page.getStringExtra("url"));
            // Feeding the captured extras back in shows the web screen uses title and url exactly
            // as sent.
            Activity web = launch(ActivityWeb.class, page.getExtras());
            assertEquals(pages[i][0], text(web, R.id.textViewTitle_Web));
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webViewPage)).getLastLoadedUrl());
        }
    }

    @Test
    public void contactEmailIsLoadedClearedAndSaved() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putString("email", "ann@mail.example").commit();
        Activity a = launch(ActivityAddUserInfo.class, null);
        EditText email = a.findViewById(R.id.editTextEmail_AddUser);
        assertEquals("ann@mail.example", email.getText().toString());
        // Gives the field a 600 by 60 pixel size so the touch below lands at a known spot.
        email.layout(0, 0, 600, 60);
        long now = SystemClock.uptimeMillis();
        // A touch release at x 595, five pixels from the right edge, must empty the field.
        email.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 595, 30, 0));
        assertEquals("", email.getText().toString());
        email.setText("bob@mail.example");
        // Save is a menu item, so it is clicked through the activity's shadow.
        shadowOf(a).clickMenuItem(R.id.action_save_contact);
        assertEquals("Information has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("bob@mail.example", prefs.getString("email", null));
    }

    @Test
    public void contactEmailMustBeGivenAndValid() {
        Activity a = launch(ActivityAddUserInfo.class, null);
        EditText email = a.findViewById(R.id.editTextEmail_AddUser);
        String[][] steps = {{"", "Email cannot be blank."}, {"bob@mail", "Email is not valid."}};
        for (String[] s : steps) {
            email.setText(s[0]);
            shadowOf(a).clickMenuItem(R.id.action_save_contact);
            assertEquals(s[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither bad entry may reach preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("email"));
    }
}
