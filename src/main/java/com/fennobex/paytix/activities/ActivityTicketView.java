/*
 * Shows one parking ticket looked up by ticket number and client code, and lets the user pay it
 * now or queue it for later reminders. onCreate reads the ticket number, city, client code and
 * calling screen from the intent extras, wires the buttons and starts TicketLookupTask. That task
 * shows a progress dialog, calls the inquiry client off the UI thread, then parses the JSON reply
 * and picks an outcome: paid, not found or not yet available, paid as seen by plate, or payable.
 * Only the payable outcome copies the amounts into fields that the pay button forwards to the
 * billing screen. Queuing a ticket writes a ticket_data row and calls scheduleAlarm, which
 * registers a repeating broadcast to TimeAlarm and records it in alarm_list.
 */
package com.fennobex.paytix.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennobex.paytix.R;
import com.fennobex.paytix.receivers.TimeAlarm;

import ui.PayLaterTextHelper;
import database.PayTixDatabaseHelper;
import dialogs.TicketNotFoundDialog;
import api.TicketInquiryClient;
import analytics.Analytics;
import analytics.EventBuilder;
import analytics.Tracker;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTicketView extends AppCompatActivity {
    /**
     * Database name passed to each helper here; the paid-ticket handler in onPostExecute repeats
     * the same literal instead of reading this field.
     */
    private String databaseName = "paytixDB";
    /**
     * Handles returned by the helper's openDatabase; each one is released through helper.close(),
     * in a finally block where a try surrounds the write.
     */
    private SQLiteDatabase alarmDatabase;
    private SQLiteDatabase alarmListDatabase;
    private SQLiteDatabase ticketDatabase;
    private Toolbar toolbar;
    private ImageView backImage;
    private TextView ticketNumberText;
    private TextView statePlateValue;
    private TextView statePlateLabel;
    private TextView issueDateValue;
    private TextView issueDateLabel;
    private TextView violationValue;
    private TextView violationLabel;
    private TextView amountDueValue;
    private TextView amountDueZeroText;
    private Button addButton;
    private Button payButton;
    private ProgressDialog progressDialog;
    /**
     * Empty defaults keep the string comparisons below working when the intent carries no extras
     * bundle at all.
     */
    private String ticketNumber = "";
    private String cityName = "";
    private String clientCode = "";
    /**
     * Name of the calling screen; "ticket_entry" and "ticket_list" are the only values compared,
     * and they choose back navigation and which dialogs appear.
     */
    private String activity = "";
    /**
     * These four stay empty until the payable branch of onPostExecute fills them, so a pay tap
     * before the lookup finishes forwards empty strings.
     */
    private String amountDue = "";
    private String convenienceFee = "";
    private String minFee = "";
    private String totalAmount = "";

    /**
     * Registers a repeating wake-up broadcast to TimeAlarm carrying this ticket's number and
     * client code, and stores a matching alarm_list row so later code can find the alarm by ticket
     * number.
     */
    public void scheduleAlarm() {
        Calendar calFire = Calendar.getInstance();
        calFire.setTimeInMillis(System.currentTimeMillis());
        // The first reminder fires ten hours after the call, measured from the current wall-clock
        // time.
        calFire.add(Calendar.HOUR_OF_DAY, 10);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent;
        // The cast keeps only the low 32 bits of the millisecond clock. The value serves as both
        // the "id" extra and the PendingIntent request code, so each call gets a separate
        // PendingIntent rather than updating the one from an earlier call.
        int alarmId = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, TimeAlarm.class);
        intent.putExtra("id", alarmId);
        intent.putExtra("ticketNumber", ticketNumber);
        intent.putExtra("clientCode", clientCode);
        // FLAG_IMMUTABLE exists from API 23 on, so older devices get only FLAG_UPDATE_CURRENT.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The interval is 1000 * 60 * 60 * 5 = 18,000,000 ms, so after the first fire the
        // broadcast repeats every five hours.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calFire.getTimeInMillis(), 1000 * 60 * 60 * 5, alarmIntent);
        // The row stores the same alarmId and first-fire time used above, so the table matches the
        // registered alarm.
        PayTixDatabaseHelper alarmHelper = new PayTixDatabaseHelper(this, databaseName);
        alarmDatabase = alarmHelper.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("alarm_id", alarmId);
            values.put("time_set", calFire.getTimeInMillis());
            values.put("ticket_number", ticketNumber);
            values.put("client_code", clientCode);
            alarmDatabase.insert("alarm_list", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in the finally block, so the helper is closed even when the insert throws.
            alarmHelper.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the ticket and payment details out of screenshots and the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_activity_ticket_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backImage = findViewById(R.id.imageViewBack);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ticketNumber = bundle.getString("ticketNumber");
            cityName = bundle.getString("cityName");
            clientCode = bundle.getString("clientCode");
            activity = bundle.getString("activity");
        }
        // Back opens a new instance of the calling screen; with any other activity value the tap
        // does nothing.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.equals("ticket_entry")) {
                    Intent intent = new Intent(ActivityTicketView.this, ActivityTicketEntry.class);
                    startActivity(intent);
                } else if (activity.equals("ticket_list")) {
                    Intent intent = new Intent(ActivityTicketView.this, ActivityTicketList.class);
                    startActivity(intent);
                }
            }
        });
        ticketNumberText = findViewById(R.id.textViewTicketNumber_TicketView);
        statePlateValue = findViewById(R.id.textViewStatePlate_TicketView);
        statePlateLabel = findViewById(R.id.textViewStatePlate);
        issueDateValue = findViewById(R.id.textViewIssueDate_TicketView);
        issueDateLabel = findViewById(R.id.textViewIssueDate);
        violationValue = findViewById(R.id.textViewViolation_TicketView);
        violationLabel = findViewById(R.id.textViewViolation);
        amountDueValue = findViewById(R.id.textViewAmountDue_TicketView);
        amountDueZeroText = findViewById(R.id.textViewAmountDueZero);
        addButton = findViewById(R.id.buttonAdd_TicketView);
        payButton = findViewById(R.id.buttonPay_TicketView);

        // The try catches only errors raised while starting the task; failures inside
        // doInBackground are handled in the task itself.
        try {
            new TicketLookupTask().execute(ticketNumber, clientCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come after violationValue is looked up, because the helper styles that view as well
        // as paylater_tv.
        setupPayLaterText();


        // Forwards the amounts saved by the payable branch; the "convenience" extra carries the
        // surcharge amount from the reply.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityTicketView.this, ActivityBillingInfo.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("ticketNumber", ticketNumber);
                bundle1.putString("clientCode", clientCode);
                bundle1.putString("cityName", cityName);
                bundle1.putString("amountDue", amountDue);
                bundle1.putString("total", totalAmount);
                bundle1.putString("convenience", convenienceFee);
                bundle1.putString("minfee", minFee);
                intent.putExtras(bundle1);
                startActivity(intent);
            }
        });

        // Queues the ticket as "Available", because this button is visible only in the payable
        // outcome reached from the entry screen.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayTixDatabaseHelper ticketHelper = new PayTixDatabaseHelper(ActivityTicketView.this, databaseName);
                // When canAddTicket refuses this number, the user only sees the duplicate toast
                // and stays on this screen.
                if (ticketHelper.canAddTicket(ticketNumber)) {
                    int count = ticketHelper.getTicketCount();
                    // At most six tickets are queued: with five stored the new one is added, with
                    // six it is refused and the user returns to ticket entry.
                    if (count < 6) {
                        SQLiteDatabase ticketDatabase = ticketHelper.openDatabase();
                        ContentValues values = new ContentValues();
                        values.put("ticket_number", ticketNumber);
                        values.put("ticket_client_code", clientCode);
                        values.put("city_name", cityName);
                        values.put("availability", "Available");
                        ticketDatabase.insert("ticket_data", null, values);
                        // The helper is closed before scheduleAlarm, which opens its own helper on
                        // the same database.
                        ticketHelper.close();
                        scheduleAlarm();
                        Toast.makeText(ActivityTicketView.this, "Ticket successfully added to your queue.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ActivityTicketView.this, ActivityTicketEntry.class);
                        startActivity(intent);
                    } else if (count >= 6) {
                        Toast.makeText(ActivityTicketView.this, "Cannot have more than six tickets in your queue.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ActivityTicketView.this, ActivityTicketEntry.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(ActivityTicketView.this, "Ticket already in the list.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Applies the helper's styling to the pay-later note and to the violation value.
     */
    void setupPayLaterText() {
        PayLaterTextHelper payLaterHelper = new PayLaterTextHelper(getApplicationContext());
        payLaterHelper.styleView(findViewById(R.id.paylater_tv));
        payLaterHelper.styleView(violationValue);
    }


    /**
     * Params are the ticket number and then the client code. The result is the raw inquiry
     * response, or null when the request throws.
     */
    private class TicketLookupTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            TicketInquiryClient ticketInquiryClient = new TicketInquiryClient();
            try {
                return ticketInquiryClient.inquire(params[0], params[1]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // progressDialog is created in onPreExecute, which AsyncTask runs on the UI thread
            // before doInBackground, so it is set by now.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // These locals shadow the activity fields of the same names, which is why the outer
            // fields are reached through ActivityTicketView.this below.
            String ticketNumber = "";
            String amountDue = "";
            String violationCode = "";
            String issueDate = "";
            String statePlate = "";
            String totalAmount = "";
            String surchargeAmount = "";
            String minFee = "";
            try {
                // inquiryDataV2 holds the array as a string, so it is parsed a second time. Each
                // element overwrites the locals, so the last element wins, and an empty array
                // leaves them all empty.
                JSONObject jObj = new JSONObject(result);
                JSONArray jArray = new JSONArray(jObj.getString("inquiryDataV2"));
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObjTicket = jArray.getJSONObject(i);
                    ticketNumber = jObjTicket.getString("ticketNo");
                    amountDue = jObjTicket.getString("ticketAmount");
                    violationCode = jObjTicket.getString("voilationCode");
                    issueDate = jObjTicket.getString("issueDate");
                    statePlate = jObjTicket.getString("plate");
                    totalAmount = jObjTicket.getString("totalAmount");
                    surchargeAmount = jObjTicket.getString("totalSurcharge");
                    // The contains checks search the whole raw response text, not this element,
                    // before getString, which throws JSONException when a key is missing.
                    if (result.contains("convFee")) {
                        jObjTicket.getString("convFee");
                    }
                    if (result.contains("minFee")) {
                        minFee = jObjTicket.getString("minFee");
                    }
                }

                // The service fee notice applies only to these client codes
                if (clientCode != null && (clientCode.equalsIgnoreCase("21") || clientCode.equalsIgnoreCase("03") ||
                        clientCode.equalsIgnoreCase("11"))) {
                    TextView payLaterText = findViewById(R.id.paylater_tv);
                    // Only the literal strings "0.00" and "0" suppress the notice; for example, a
                    // surcharge of "3.50" yields "A service fee of 3.50 will be applied...".
                    if (!surchargeAmount.equals("0.00") &&
                            !surchargeAmount.equals("0")) {
                        payLaterText.setText("A service fee of " + surchargeAmount + " will be applied to this credit/debit card transaction. You can add your ticket to the TicketList by tapping 'Pay Later'");
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Assigned by every branch that falls through to alert.show(); the others return
            // first.
            AlertDialog alert;
            // Treated as already paid: a non-empty ticket number with empty violation and issue
            // date and an amount of exactly "0.00". Only the number and amount stay visible, both
            // buttons are hidden, and OK returns to the calling screen.
            if (ticketNumber != null && !ticketNumber.equalsIgnoreCase("") && violationCode != null && violationCode.equalsIgnoreCase("") &&
                    issueDate != null && issueDate.equalsIgnoreCase("") && amountDue != null && amountDue.equalsIgnoreCase("0.00")) {
                ticketNumberText.setText(ticketNumber);
                statePlateValue.setVisibility(View.INVISIBLE);
                statePlateLabel.setVisibility(View.INVISIBLE);
                issueDateValue.setVisibility(View.INVISIBLE);
                issueDateLabel.setVisibility(View.INVISIBLE);
                violationValue.setVisibility(View.INVISIBLE);
                violationLabel.setVisibility(View.INVISIBLE);
                amountDueValue.setText(amountDue);
                addButton.setVisibility(View.INVISIBLE);
                payButton.setVisibility(View.INVISIBLE);
                amountDueZeroText.setVisibility(View.INVISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTicketView.this);
                builder.setTitle("Ticket Paid");
                builder.setMessage("Ticket has already been paid...")
                        .setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                if (activity.equals("ticket_entry")) {
                                    Intent intent = new Intent(ActivityTicketView.this, ActivityTicketEntry.class);
                                    startActivity(intent);
                                } else if (activity.equals("ticket_list")) {
                                    Intent intent = new Intent(ActivityTicketView.this, ActivityTicketList.class);
                                    startActivity(intent);
                                }
                            }
                        });
                alert = builder.create();
                alert.setIcon(R.drawable.ic_action_cross);
            } else if (ticketNumber != null && ticketNumber.equals("") && statePlate.equals("")) {
                if (activity.equals("ticket_entry")) {
                    // Uses the field, not the empty local, so the dialog receives the number the
                    // user entered.
                    Dialog dialog = new TicketNotFoundDialog(ActivityTicketView.this, ActivityTicketView.this.ticketNumber, clientCode, cityName);
                    dialog.setCancelable(false);
                    dialog.show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTicketView.this);
                    builder.setTitle("Ticket Not Found");
                    builder.setMessage("Your ticket was not found in the system. Tickets can take up to 24 hours to get into the system. " +
                                    "Please make sure you entered the correct ticket number or touch 'Add' to have PayTix send you a notification " +
                                    "when your ticket becomes available for payment.").setCancelable(false)
                            .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    PayTixDatabaseHelper ticketHelper = new PayTixDatabaseHelper(ActivityTicketView.this, databaseName);
                                    if (ticketHelper.canAddTicket(ActivityTicketView.this.ticketNumber)) {
                                        int count = ticketHelper.getTicketCount();
                                        if (count < 6) {
                                            SQLiteDatabase ticketDatabase = ticketHelper.openDatabase();
                                            ContentValues values = new ContentValues();
                                            values.put("ticket_number", ActivityTicketView.this.ticketNumber);
                                            values.put("ticket_client_code", clientCode);
                                            values.put("city_name", cityName);
                                            // "Not Available" marks a ticket the lookup did not
                                            // return, unlike the "Available" value written by the
                                            // add button.
                                            values.put("availability", "Not Available");
                                            ticketDatabase.insert("ticket_data", null, values);
                                            ticketHelper.close();
                                            scheduleAlarm();
                                            Toast.makeText(ActivityTicketView.this, "Ticket successfully added to your queue.", Toast.LENGTH_SHORT).show();
                                            // Records a click event with the category, action and
                                            // label shown before returning to ticket entry.
                                            Analytics analytics = Analytics.getInstance(ActivityTicketView.this);
                                            Tracker tracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
                                            tracker.setScreenName("ticket view");
                                            tracker.send(new EventBuilder().setCategory("Android").setAction("click").setLabel("ticket list").build());
                                            Intent intent = new Intent(getApplicationContext(), ActivityTicketEntry.class);
                                            startActivity(intent);
                                        } else if (count >= 6) {
                                            Toast.makeText(ActivityTicketView.this, "Cannot have more than six tickets in your queue.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            Intent intent = new Intent(getApplicationContext(), ActivityTicketEntry.class);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Toast.makeText(ActivityTicketView.this, "Ticket already in the list.", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getApplicationContext(), ActivityTicketEntry.class);
                                        startActivity(intent);
                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    Intent intent = new Intent(ActivityTicketView.this, ActivityTicketEntry.class);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog notFoundAlert = builder.create();
                    notFoundAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLUE));
                    // Returns before alert.show(), so this path leaves alert unassigned.
                    return;
                } else if (activity.equals("ticket_list")) {
                    // From the saved list, the ticket already exists locally, so the user is only
                    // told it cannot be paid yet and is sent back to the list.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTicketView.this);
                    builder.setTitle("Ticket Not Available");
                    builder.setMessage("Ticket Number " + ActivityTicketView.this.ticketNumber + " is not yet available to be paid. Please try again later.")
                            .setCancelable(true)
                            .setPositiveButton(Html.fromHtml("<font color='#FF7F27'>OK</font>"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(ActivityTicketView.this, ActivityTicketList.class);
                                            startActivity(intent);
                                        }
                                    });
                    // Every branch that reaches the show call below assigns alert. The others
                    // must return, or the code would not compile.
                    alert = builder.create();
                } else {
                    // Any other calling screen ends the lookup with no dialog.
                    return;
                }
            } else if (ticketNumber != null && ticketNumber.equals("") && !statePlate.equals("") &&
                    amountDue != null && amountDue.equals("0.00")) {
                // From the saved list, OK first deletes every alarm_list row for this number, then
                // marks its ticket_data row "Paid". Each step has its own helper, closed in a
                // finally block, and both steps run before the entry screen opens.
                if (activity.equals("ticket_list")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTicketView.this);
                    builder.setTitle("Ticket Paid");
                    builder.setMessage("Ticket has already been paid.").setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    PayTixDatabaseHelper alarmHelper = new PayTixDatabaseHelper(ActivityTicketView.this, "paytixDB");
                                    alarmListDatabase = alarmHelper.openDatabase();
                                    try {
                                        String tName = "alarm_list";
                                        String whereClause = "ticket_number = ?";
                                        // The number is bound as a selection argument rather than
                                        // joined into the where clause.
                                        String[] whereArgs = new String[]{ActivityTicketView.this.ticketNumber};
                                        alarmListDatabase.delete(tName, whereClause, whereArgs);
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        alarmHelper.close();
                                    }
                                    PayTixDatabaseHelper ticketHelper = new PayTixDatabaseHelper(ActivityTicketView.this, "paytixDB");
                                    ticketDatabase = ticketHelper.openDatabase();
                                    ContentValues updateValues = new ContentValues();
                                    try {
                                        updateValues.put("availability", "Paid");
                                        String tName = "ticket_data";
                                        String whereClause = "ticket_number = ?";
                                        String[] whereArgs = new String[]{ActivityTicketView.this.ticketNumber};
                                        ticketDatabase.update(tName, updateValues, whereClause, whereArgs);
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        ticketHelper.close();
                                    }
                                    Intent intent = new Intent(ActivityTicketView.this, ActivityTicketEntry.class);
                                    startActivity(intent);
                                }
                            });
                    alert = builder.create();
                } else if (activity.equals("ticket_entry")) {
                    // From ticket entry nothing is stored locally, so OK only returns to the entry
                    // screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTicketView.this);
                    builder.setTitle("Ticket Paid");
                    builder.setMessage(
                                    "Ticket has already been paid.").setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    Intent intent = new Intent(ActivityTicketView.this, ActivityTicketEntry.class);
                                    startActivity(intent);
                                }
                            });
                    alert = builder.create();
                } else {
                    return;
                }
            } else {
                // Payable: every reply that matched none of the branches above, for example a
                // non-empty number with an amount of "25.00".
                ticketNumberText.setText(ticketNumber);
                statePlateValue.setText(statePlate);
                issueDateValue.setText(issueDate);
                violationValue.setText(violationCode);
                amountDueValue.setText(amountDue);
                payButton.setVisibility(View.VISIBLE);
                // A ticket opened from the list is already queued, so Add is hidden and Pay is
                // centred; the cast assumes the button sits in a LinearLayout.
                if (activity.equals("ticket_list")) {
                    addButton.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) payButton.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    payButton.setLayoutParams(layoutParams);
                    TextView paylater = findViewById(R.id.paylater_tv);
                    // The pay-later note shows only for client codes 21, 03 and 11, the same codes
                    // that get the service-fee text.
                    paylater.setVisibility(clientCode.equalsIgnoreCase("21") ||
                            clientCode.equalsIgnoreCase("03") ||
                            clientCode.equalsIgnoreCase("11") ? View.VISIBLE : View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
                // Saved for the pay button; the surcharge becomes convenienceFee. The method
                // returns here because this outcome shows no dialog.
                ActivityTicketView.this.amountDue = amountDue;
                ActivityTicketView.this.totalAmount = totalAmount;
                ActivityTicketView.this.convenienceFee = surchargeAmount;
                ActivityTicketView.this.minFee = minFee;
                return;
            }
            // Reached only from the paid branches and the not-available branch, each of which
            // assigned alert.
            alert.show();
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable and modal until onPostExecute dismisses it, so the user cannot act on
            // the screen while the lookup runs.
            progressDialog = new ProgressDialog(ActivityTicketView.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Searching for submitted ticket.");
            progressDialog.show();
        }

    }
}
