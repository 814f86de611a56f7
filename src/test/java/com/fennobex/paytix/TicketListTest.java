/*
 * Checks the saved ticket list. On opening, the list rechecks each stored ticket against the
 * replacement, writes the new availability back and shows one card per ticket. Tickets and a
 * matching alarm are written straight to the database and AlarmManager first. The list's progress
 * dialog is then awaited, and the RecyclerView is measured and laid out by hand so its card views
 * exist to read. The test opens one card and deletes another; the deletion must clear the ticket
 * row, its alarm rows and the scheduled alarm.
 */
package com.fennobex.paytix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennobex.paytix.activities.ActivityTicketList;
import com.fennobex.paytix.activities.ActivityTicketView;
import com.fennobex.paytix.receivers.TimeAlarm;

import org.junit.Test;


public class TicketListTest extends PayTixTestBase {

    private static Activity list() throws InterruptedException {
        Activity a = launch(ActivityTicketList.class, null);
        waitForProgress();
        return a;
    }

    /**
     * Measures and lays out at a fixed 1080 by 1920 so the RecyclerView creates child views for
     * the cards; it is called again after a change to rebuild them.
     */
    private static RecyclerView cards(Activity a) {
        RecyclerView rv = a.findViewById(R.id.listViewTicketList);
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String card(View v) {
        return ((TextView) v.findViewById(R.id.textViewTicketNumber_Item)).getText() + " "
                + ((TextView) v.findViewById(R.id.textViewCity_Item)).getText() + " "
                + ((TextView) v.findViewById(R.id.textViewAvailability_Item)).getText();
    }

    @Test
    public void listRechecksTicketsOpensAndDeletesThem() throws Exception {
        storeTicket("1234567", "11", "Philadelphia, PA", "Available");
        storeTicket("9999999", "01", "Berkeley, CA", "Available");
        storeTicket("5555555", "03", "Dallas, TX", "Available");
        // The alarm row's id, 42, equals the PendingIntent request code below; deleting this
        // ticket must clear both.
        storeAlarm(42, "9999999", "01", 1L);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, 1L, 1000L, PendingIntent.getBroadcast(app(), 42,
                new Intent(app(), TimeAlarm.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        Activity a = list();
        RecyclerView rv = cards(a);
        // One card per stored ticket, in the order they were inserted.
        assertEquals(3, rv.getChildCount());
        assertEquals("1234567 Philadelphia, PA Available", card(rv.getChildAt(0)));
        // Every row was stored as Available; the cards show the rechecked values.
        assertEquals("9999999 Berkeley, CA Not Available", card(rv.getChildAt(1)));
        assertEquals("5555555 Dallas, TX Paid", card(rv.getChildAt(2)));
        // The rechecked values are also written back to ticket_data.
        assertEquals("Not Available Paid", availability("9999999") + " " + availability("5555555"));

        rv.getChildAt(0).findViewById(R.id.cardViewTicketItem).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityTicketView.class.getName(), next.getComponent().getClassName());
        Bundle b = next.getExtras();
        assertEquals("1234567 Philadelphia, PA 11 ticket_list", b.getString("ticketNumber") + " "
                + b.getString("cityName") + " " + b.getString("clientCode") + " " + b.getString("activity"));

        // Deletes the second card, the Berkeley ticket that has the alarm.
        rv.getChildAt(1).findViewById(R.id.imageViewDelete).performClick();
        assertNull(availability("9999999"));
        assertEquals(0, alarmRows("9999999"));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // Lays out again so the children reflect the shorter list; the Dallas card moves up to
        // index 1.
        rv = cards(a);
        assertEquals(2, rv.getChildCount());
        assertEquals("5555555 Dallas, TX Paid", card(rv.getChildAt(1)));
    }

    @Test
    public void emptyListShowsNoTicketsText() throws Exception {
        Activity a = list();
        // With no stored tickets, the empty-list text shows and the list is taken out of layout as
        // GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_notiems).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.listViewTicketList).getVisibility());
    }
}
