/*
 * Robolectric tests of the reminder path. Each test stores a ticket and an alarm row, then
 * broadcasts to TimeAlarm and checks the inquiry's result in ticket_data, in alarm_list and in the
 * posted notifications. Three outcomes are covered: an available ticket, a paid ticket next to an
 * unknown one, and an unreachable service. A last test checks that the reboot broadcast schedules
 * every stored alarm again.
 */
package com.fennobex.paytix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fennobex.paytix.receivers.TimeAlarm;


import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AlarmTest extends PayTixTestBase {

    /**
     * Sets up the state the not-found dialog leaves behind: a "Not Available" ticket plus an alarm
     * row due now. It then delivers the alarm at once by broadcasting the same extras a scheduled
     * alarm carries.
     */
    private static int remind(int alarmId, String number, String clientCode) {
        storeTicket(number, clientCode, "", "Not Available");
        storeAlarm(alarmId, number, clientCode, System.currentTimeMillis());
        app().sendBroadcast(new Intent(app(), TimeAlarm.class).putExtra("id", alarmId)
                .putExtra("ticketNumber", number).putExtra("clientCode", clientCode));
        return alarmId;
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reminderNotifiesOfAnAvailableTicket() throws Exception {
        int id = remind(701, "1234567", "11");
        // The inquiry runs off the main thread, so the test polls until the row changes instead of
        // asserting straight away.
        waitUntil(() -> "Available".equals(availability("1234567")));
        assertEquals("Available", availability("1234567"));
        // An answered reminder deletes its alarm row, while the unknown ticket in the next test
        // keeps its row.
        assertEquals(0, alarmRows("1234567"));
        assertEquals(1, notifications().size());
        assertEquals("Ticket #1234567 may be available to be paid.",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void reminderMarksAPaidTicketAndIgnoresAnUnknownOne() throws Exception {
        // AsyncTask runs the two inquiries in order, so the unknown one is done once the paid one is
        int unknown = remind(702, "9999999", "11");
        int paid = remind(703, "5555555", "03");
        waitUntil(() -> "Paid".equals(availability("5555555")));
        assertEquals("Paid", availability("5555555"));
        assertEquals(0, alarmRows("5555555"));
        assertEquals("Not Available", availability("9999999"));
        assertEquals(1, alarmRows("9999999"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void reminderKeepsTheTicketWhenTheServiceCannotBeReached() throws Exception {
        // Stops the local service before the broadcast, so the inquiry cannot connect.
        service.stop();
        remind(704, "1234567", "11");
        idle();
        // The delivered alarm's inquiry runs on AsyncTask's serial executor: this runs once it has answered
        AtomicBoolean answered = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
        waitUntil(answered::get);
        assertEquals("Not Available", availability("1234567"));
        assertEquals(1, alarmRows("1234567"));
    }

    @Test
    public void rebootReschedulesEveryAlarmAtItsStoredTime() {
        // One alarm is an hour ahead (3,600,000 ms) and the other a day after that (86,400,000 ms
        // more), so both are in the future.
        long time = System.currentTimeMillis() + 3_600_000;
        storeAlarm(801, "1234567", "11", time);
        storeAlarm(802, "2468135", "21", time + 86_400_000);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        idle();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            // The scheduled alarms come back in no promised order, so each one is matched to its
            // row by ticket number.
            boolean isFirst = "1234567".equals(saved.getStringExtra("ticketNumber"));
            assertEquals(isFirst ? 801 : 802, saved.getIntExtra("id", -1));
            assertEquals(isFirst ? time : time + 86_400_000, alarm.triggerAtTime);
            assertEquals(isFirst ? "11" : "21", saved.getStringExtra("clientCode"));
            assertEquals(TimeAlarm.class.getName(), saved.getComponent().getClassName());
        }
    }
}
