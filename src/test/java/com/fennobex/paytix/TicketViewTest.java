package com.fennobex.paytix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.fennobex.paytix.activities.ActivityBillingInfo;
import com.fennobex.paytix.activities.ActivityTicketEntry;
import com.fennobex.paytix.activities.ActivityTicketView;
import com.fennobex.paytix.receivers.TimeAlarm;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import database.PayTixDatabaseHelper;
import dialogs.TicketNotFoundDialog;

public class TicketViewTest extends PayTixTestBase {

    private static final String ENTRY = ActivityTicketEntry.class.getName();

    private static Activity view(String number, String client, String from) throws InterruptedException {
        Activity a = launch(ActivityTicketView.class, extras("ticketNumber", number,
                "cityName", "Philadelphia, PA", "clientCode", client, "activity", from));
        waitForProgress();
        return a;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String alertTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static Cursor query(String sql) {
        Cursor c = new PayTixDatabaseHelper(app(), "paytixDB").openDatabase().rawQuery(sql, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void payableTicketShowsDetailsAndPayPassesAmounts() throws Exception {
        Activity a = view("1234567", "11", "ticket_entry");
        assertEquals("1234567", text(a, R.id.textViewTicketNumber_TicketView));
        assertEquals("PA KLM4821", text(a, R.id.textViewStatePlate_TicketView));
        assertEquals("03/14/2024", text(a, R.id.textViewIssueDate_TicketView));
        assertEquals("12-1104", text(a, R.id.textViewViolation_TicketView));
        assertEquals("45.00", text(a, R.id.textViewAmountDue_TicketView));
        assertTrue(shown(a, R.id.buttonPay_TicketView) && shown(a, R.id.buttonAdd_TicketView));
        assertTrue(text(a, R.id.paylater_tv).contains("service fee of 1.50"));

        a.findViewById(R.id.buttonPay_TicketView).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityBillingInfo.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getExtras();
        assertEquals("1234567 11 45.00 46.50 1.50 1.50", b.getString("ticketNumber") + " " + b.getString("clientCode")
                + " " + b.getString("amountDue") + " " + b.getString("total") + " " + b.getString("convenience")
                + " " + b.getString("minfee"));
    }

    @Test
    public void otherOutcomes() throws Exception {
        Activity a = view("7654321", "01", "ticket_entry");
        assertEquals("7654321", text(a, R.id.textViewTicketNumber_TicketView));
        assertEquals("", text(a, R.id.paylater_tv));

        Activity paid = view("5555555", "03", "ticket_entry");
        assertEquals("Ticket Paid", alertTitle());
        assertEquals("", text(paid, R.id.textViewTicketNumber_TicketView));

        view("9999999", "11", "ticket_entry");
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound instanceof TicketNotFoundDialog && notFound.isShowing());

        Activity notAvailable = view("9999999", "11", "ticket_list");
        assertEquals("Ticket Not Available", alertTitle());

        storeTicket("5555555", "03", "Dallas, TX", "Available");
        storeAlarm(7, "5555555", "03", 1L);
        view("5555555", "03", "ticket_list");
        assertEquals("Ticket Paid", alertTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Paid", availability("5555555"));
        assertEquals(0, alarmRows("5555555"));
        assertEquals(ENTRY, nextScreen());

        // Pay must stay hidden behind a paid or not-available answer (the latter's dialog can be cancelled)
        assertFalse(shown(paid, R.id.buttonPay_TicketView) || shown(notAvailable, R.id.buttonPay_TicketView));
    }

    @Test
    public void addStoresTicketAndSchedulesReminder() throws Exception {
        Activity a = view("1234567", "11", "ticket_entry");
        long now = System.currentTimeMillis();
        a.findViewById(R.id.buttonAdd_TicketView).performClick();

        assertEquals("Available", availability("1234567"));
        Cursor row = query("SELECT alarm_id, time_set, ticket_number, client_code FROM alarm_list");
        assertEquals(1, row.getCount());
        assertEquals("1234567 11", row.getString(2) + " " + row.getString(3));
        assertEquals(now + 10 * 3600_000L, row.getLong(1), 60_000);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(am).getScheduledAlarms().get(0);
        assertEquals(row.getLong(1), alarm.getTriggerAtMs());
        assertEquals(5 * 3600_000L, alarm.getIntervalMs());
        assertEquals(row.getInt(0), shadowOf(alarm.operation).getRequestCode());
        assertEquals(TimeAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("Ticket successfully added to your queue.", ShadowToast.getTextOfLatestToast());
        assertEquals(ENTRY, nextScreen());
    }

    @Test
    public void addRefusesDuplicateAndSeventhTicket() throws Exception {
        storeTicket("1234567", "11", "Philadelphia, PA", "Available");
        view("1234567", "11", "ticket_entry").findViewById(R.id.buttonAdd_TicketView).performClick();
        assertEquals("Ticket already in the list.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, query("SELECT _id FROM ticket_data").getCount());

        for (String n : new String[]{"1000001", "1000002", "1000003", "1000004", "1000005"}) {
            storeTicket(n, "11", "Philadelphia, PA", "Available");
        }
        view("7654321", "01", "ticket_entry").findViewById(R.id.buttonAdd_TicketView).performClick();
        assertEquals("Cannot have more than six tickets in your queue.", ShadowToast.getTextOfLatestToast());
        assertNull(availability("7654321"));
        assertEquals(0, query("SELECT _id FROM alarm_list").getCount());
    }

    @Test
    public void notFoundDialogAddsAsNotAvailableOrCancels() throws Exception {
        view("9999999", "11", "ticket_entry");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAdd_TicketNotFound).performClick();
        assertEquals("Not Available", availability("9999999"));
        assertEquals(1, alarmRows("9999999"));
        assertEquals(ENTRY, nextScreen());

        view("9999998", "11", "ticket_entry");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel_TicketNotFound).performClick();
        assertEquals(ENTRY, nextScreen());
        assertNull(availability("9999998"));
    }
}
