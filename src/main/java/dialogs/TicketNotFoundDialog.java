/*
 * Offers to queue a ticket that the service does not know yet. Add first checks ticket_data for
 * the same number, then checks the queue size, and only then inserts the row, has the host
 * activity schedule the reminder and sends an analytics event. Each refusal shows its own toast
 * instead. Whatever happens, both buttons dismiss the dialog and start ticket entry.
 */
package dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.fennobex.paytix.R;
import com.fennobex.paytix.activities.ActivityTicketEntry;
import com.fennobex.paytix.activities.ActivityTicketView;

import analytics.Analytics;
import analytics.EventBuilder;
import analytics.Tracker;

import database.PayTixDatabaseHelper;

/**
 * Shown by ActivityTicketView, which must be the context, when a ticket entered on the entry
 * screen is not found. Add queues the ticket as "Not Available" with a reminder alarm, so the
 * user hears when it can be paid. Both buttons go back to ticket entry.
 */
public class TicketNotFoundDialog extends Dialog {
    /**
     * Kept so the click handlers can open the database, show toasts, start activities and cast to
     * the host activity.
     */
    private final Context context;
    private final String ticketNumber;
    private final String clientCode;
    private final String cityName;

    public TicketNotFoundDialog(Context context, String ticketNumber, String clientCode, String cityName) {
        super(context);
        this.context = context;
        this.ticketNumber = ticketNumber;
        this.clientCode = clientCode;
        this.cityName = cityName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ticket_not_found);
        Button addButton = findViewById(R.id.buttonAdd_TicketNotFound);
        Button cancelButton = findViewById(R.id.buttonCancel_TicketNotFound);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayTixDatabaseHelper ticketHelper = new PayTixDatabaseHelper(context, "paytixDB");
                if (ticketHelper.canAddTicket(ticketNumber)) {
                    int count = ticketHelper.getTicketCount();
                    // The queue holds at most six tickets: with five rows the insert goes ahead
                    // and makes six; with six rows it is refused.
                    if (count < 6) {
                        SQLiteDatabase ticketDatabase = ticketHelper.openDatabase();
                        ContentValues values = new ContentValues();
                        values.put("ticket_number", ticketNumber);
                        values.put("ticket_client_code", clientCode);
                        values.put("city_name", cityName);
                        // Every ticket added here starts as "Not Available", and the ticket list
                        // shows this text as it is.
                        values.put("availability", "Not Available");
                        ticketDatabase.insert("ticket_data", null, values);
                        ticketHelper.close();
                        // scheduleAlarm uses the activity's own ticket number and client code,
                        // the same ones given to this dialog.
                        ((ActivityTicketView) context).scheduleAlarm();
                        Toast.makeText(context, "Ticket successfully added to your queue.", Toast.LENGTH_SHORT).show();
                        // Sends one click event labelled "ticket list" for the "ticket view"
                        // screen, and only after a successful insert.
                        Tracker tracker = Analytics.getInstance(context).newTracker("YOUR_ANALYTICS_TRACKING_ID");
                        tracker.setScreenName("ticket view");
                        tracker.send(new EventBuilder().setCategory("Android").setAction("click").setLabel("ticket list").build());
                    } else {
                        Toast.makeText(context, "Cannot have more than six tickets in your queue.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Ticket already in the list.", Toast.LENGTH_SHORT).show();
                }
                // Reached on all three outcomes, so even a refused add returns the user to ticket
                // entry.
                dismiss();
                context.startActivity(new Intent(context, ActivityTicketEntry.class));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                context.startActivity(new Intent(context, ActivityTicketEntry.class));
            }
        });
    }
}
