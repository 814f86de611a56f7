/*
 * Shared base for the screen tests: each test gets its own ticket service replacement plus a set
 * of static helpers. The helpers launch a screen with string extras, pump the main looper until a
 * condition holds, and read view text and the next started activity. Others write and read the
 * app's SQLite tables directly through PayTixDatabaseHelper, always under the database name
 * paytixDB. Background work posts its results to the main looper, so tests call waitUntil or
 * waitForProgress after any action that starts such work, before asserting on the result.
 */
package com.fennobex.paytix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import database.PayTixDatabaseHelper;
import ticketservice.TicketServiceStub;

/**
 * Runs each test against a fresh ticket service replacement on 127.0.0.1, with the app's
 * service address pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PayTixTestBase {

    /**
     * Replaced before each test and stopped after it, so no test sees another's requests.
     */
    protected TicketServiceStub service;

    @Before
    public void startService() throws Exception {
        service = TicketServiceStub.start(0);
        System.setProperty("paytix.service.url", service.url());
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (background tasks post their results there). */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Checks up to 400 times at 25 ms, about ten seconds; running out of time returns quietly,
        // so the caller must assert the outcome itself.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // One last idle applies anything posted after the condition turned true or the time ran
        // out.
        idle();
    }

    /** Waits until no progress dialog shows (the screen's background task has answered). */
    protected static void waitForProgress() throws InterruptedException {
        // Holds at once when no progress dialog was ever shown, so this only waits when a dialog
        // is already up at the call.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(app(), screen);
        // Null extras launch the screen with a bare intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static Bundle extras(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments must come in key, value pairs: for example, ("a", "1", "b", "2") stores a=1
        // and b=2, while an odd count reads past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /** The next screen the app started, or null. */
    protected static String nextScreen() {
        // Each call consumes one recorded start, so a second call sees the following one or null.
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Returns the new row id, which SQLiteDatabase.insert gives as -1 when the insert fails.
     */
    protected static long storeTicket(String number, String clientCode, String city, String availability) {
        PayTixDatabaseHelper helper = new PayTixDatabaseHelper(app(), "paytixDB");
        SQLiteDatabase db = helper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("ticket_number", number);
        values.put("ticket_client_code", clientCode);
        values.put("city_name", city);
        values.put("availability", availability);
        long id = db.insert("ticket_data", null, values);
        helper.close();
        return id;
    }

    /**
     * Tests pair this row with a real AlarmManager entry whose request code equals alarmId.
     */
    protected static void storeAlarm(int alarmId, String number, String clientCode, long time) {
        PayTixDatabaseHelper helper = new PayTixDatabaseHelper(app(), "paytixDB");
        ContentValues values = new ContentValues();
        values.put("alarm_id", alarmId);
        values.put("time_set", time);
        values.put("ticket_number", number);
        values.put("client_code", clientCode);
        helper.openDatabase().insert("alarm_list", null, values);
        helper.close();
    }

    /**
     * Counts the alarm_list rows for a ticket number, passing the number as a bound argument.
     */
    protected static int alarmRows(String number) {
        PayTixDatabaseHelper helper = new PayTixDatabaseHelper(app(), "paytixDB");
        int rows = (int) DatabaseUtils.queryNumEntries(helper.openDatabase(), "alarm_list",
                "ticket_number = ?", new String[]{number});
        helper.close();
        return rows;
    }

    protected static String availability(String number) {
        PayTixDatabaseHelper helper = new PayTixDatabaseHelper(app(), "paytixDB");
        android.database.Cursor c = helper.openDatabase().rawQuery(
                "SELECT availability FROM ticket_data WHERE ticket_number = ?", new String[]{number});
        // Null when no row matches, as after a delete; with duplicate numbers, only the first row
        // returned is read.
        String result = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        helper.close();
        return result;
    }
}
