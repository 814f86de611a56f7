/*
 * Shows the saved tickets from the local ticket_data table after re-checking each one with a
 * remote inquiry. onCreate reads every row into TicketItem objects and hands that list to a
 * background AsyncTask. For each ticket, the AsyncTask queries the server, writes an availability
 * of Paid, Not Available or Available back to ticket_data, and cancels the reminder alarm of
 * tickets it marks Paid. When it finishes, it builds the list adapter from the checked items. Row
 * clicks either open the ticket view or delete the ticket and its alarm rows; alarms are cancelled
 * by rebuilding a broadcast PendingIntent to TimeAlarm whose request code is the stored alarm_id.
 */
package com.fennobex.paytix.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennobex.paytix.R;
import com.fennobex.paytix.receivers.TimeAlarm;

import adapters.TicketListAdapter;

import java.util.ArrayList;

import models.TicketItem;

import database.PayTixDatabaseHelper;

import api.TicketInquiryClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener, so both a card tap and a delete tap on any row arrive
 * at onItemClick with that row's adapter position.
 */
public class ActivityTicketList extends AppCompatActivity implements TicketListAdapter.OnItemClickListener {

    /**
     * Holds this instance so the inner AsyncTask's onPostExecute can pass it as the context for
     * the layout manager and the adapter.
     */
    public ActivityTicketList activity;

    ImageView backButton;
    Toolbar toolbar;
    RecyclerView ticketRecyclerView;
    TicketListAdapter adapter;
    /**
     * Filled once in onCreate, in the order the query returns rows, then passed to the AsyncTask;
     * the AsyncTask sets availability on these same objects.
     */
    public ArrayList<TicketItem> tickets = new ArrayList<>();

    /**
     * Each handle is assigned from a newly made helper's openDatabase call and released by closing
     * that helper in a finally block, so a handle is never reused after its helper is closed.
     */
    SQLiteDatabase ticketDatabase;
    SQLiteDatabase deleteDatabase;
    SQLiteDatabase alarmDatabase;
    SQLiteDatabase updateDatabase;

    /**
     * These three are written only on a card tap, just before they are copied into the bundle for
     * the ticket view.
     */
    private String ticketNumber;
    private String cityName;
    private String clientCode;

    private TextView noTicketsText;

    /**
     * Shared by the delete path on the UI thread and the paid-ticket paths on the worker thread;
     * each lookup sets it to 0 first, so 0 is the request code used when no alarm_list row
     * matches.
     */
    private int alarmId;

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it covers the whole inquiry run.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops the window content from appearing in screenshots and in the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_activity_ticket_list);
        activity = this;
        ticketRecyclerView = findViewById(R.id.listViewTicketList);
        noTicketsText = findViewById(R.id.txt_notiems);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.imageViewBack);
        // Leaves for the settings screen and finishes this one, the same route onBackPressed
        // takes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityTicketList.this, ActivitySetting.class));
                finish();
            }
        });
        // Each database access in this class builds its own helper on the "paytixDB" database,
        // opens it, and closes it in a finally block.
        PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
        ticketDatabase = paytixDatabaseHelper.openDatabase();
        try {
            // Has no WHERE or ORDER BY, so every ticket row is loaded and the list keeps whatever
            // order SQLite returns.
            Cursor cursor = ticketDatabase.rawQuery("SELECT _id, ticket_number, ticket_client_code, city_name, availability FROM ticket_data", null);
            int idColumnIndex = cursor.getColumnIndex("_id");
            int ticketNumberColumnIndex = cursor.getColumnIndex("ticket_number");
            int clientCodeColumnIndex = cursor.getColumnIndex("ticket_client_code");
            int cityNameColumnIndex = cursor.getColumnIndex("city_name");
            int availabilityColumnIndex = cursor.getColumnIndex("availability");

            // On an empty table isAfterLast is already true after moveToFirst, so the loop is
            // skipped and tickets stays empty; the AsyncTask then returns an empty list and the
            // no-tickets text is shown.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                long id = cursor.getLong(idColumnIndex);
                String ticketNumber = cursor.getString(ticketNumberColumnIndex);
                String clientCode = cursor.getString(clientCodeColumnIndex);
                String cityName = cursor.getString(cityNameColumnIndex);
                String availability = cursor.getString(availabilityColumnIndex);

                // The row _id is kept on the item so a later delete can target exactly this
                // ticket_data row.
                TicketItem ticketItem = new TicketItem();
                ticketItem.setId(id);
                ticketItem.setTicketNumber(ticketNumber);
                ticketItem.setClientCode(clientCode);
                ticketItem.setCityName(cityName);
                ticketItem.setAvailability(availability);
                tickets.add(ticketItem);

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both steps sit in finally, so the helper is closed and the inquiry still starts if
            // the query threw. In that case it runs on the rows read before the exception.
            paytixDatabaseHelper.close();
            new AvailabilityUpdateTask().execute(tickets);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(ActivityTicketList.this, ActivitySetting.class));
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null) {
            if (view.getId() == R.id.cardViewTicketItem) {
                TicketItem item = adapter.getItem(position);
                ticketNumber = item.getTicketNumber();
                cityName = item.getCityName();
                clientCode = item.getClientCode();
                // Sends the ticket number, city and client code, plus the source tag
                // "ticket_list", to the ticket view. This activity is not finished, so it stays on
                // the back stack.
                Intent intent = new Intent(ActivityTicketList.this, ActivityTicketView.class);
                Bundle bundle = new Bundle();
                bundle.putString("ticketNumber", ticketNumber);
                bundle.putString("cityName", cityName);
                bundle.putString("clientCode", clientCode);
                bundle.putString("activity", "ticket_list");
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (view.getId() == R.id.imageViewDelete) {
                // A delete runs in three steps in this order: find the alarm id, delete the
                // database rows, then remove the row from the adapter and cancel the alarm.
                TicketItem item = adapter.getItem(position);
                long id = item.getId();
                String ticketNumber = item.getTicketNumber();

                PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                alarmDatabase = paytixDatabaseHelper.openDatabase();
                try{
                    // The alarm id is read before the deletes below, because the alarm_list row
                    // that holds it is removed next. With no row it stays 0, so no earlier
                    // ticket's alarm is cancelled.
                    alarmId = 0;
                    Cursor cursor = alarmDatabase.rawQuery("SELECT _id, alarm_id FROM alarm_list WHERE ticket_number = ?", new String[]{ticketNumber});
                    int alarmIdColumnIndex = cursor.getColumnIndex("alarm_id");
                    boolean foundResult =cursor.moveToFirst();
                    if (foundResult) {
                        // When several alarm_list rows share the ticket number, only the first
                        // row's alarm_id is used.
                        alarmId = cursor.getInt(alarmIdColumnIndex);
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    paytixDatabaseHelper.close();
                }

                // The ticket row is deleted by its _id, and every alarm_list row with the same
                // ticket number is deleted with it.
                PayTixDatabaseHelper deleteHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                deleteDatabase = deleteHelper.openDatabase();
                try{
                    deleteDatabase.delete("ticket_data", "_id = ?", new String[]{String.valueOf(id)});
                    deleteDatabase.delete("alarm_list", "ticket_number = ?", new String[]{ticketNumber});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    deleteHelper.close();
                    // Runs in finally, so the row leaves the list even if a delete threw.
                    // getItem(position) still returns the same item here because nothing has been
                    // removed from the adapter yet.
                    adapter.removeItem(adapter.getItem(position));

                    // AlarmManager.cancel matches on the intent's component and on the request
                    // code. An alarm set with alarm_id 17 is cancelled only by a PendingIntent to
                    // TimeAlarm built with request code 17.
                    Context baseContext = ActivityTicketList.this.getApplicationContext();
                    AlarmManager alarmManager = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(baseContext, TimeAlarm.class);
                    PendingIntent pendingIntent;
                    // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents on API
                    // 31 and above, so it is added whenever the platform supports it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }

    /**
     * Takes the ticket list as its single argument and runs one network inquiry per ticket off the
     * UI thread. It returns the items after their availability has been set, and the activity
     * shows that returned list.
     */
    private class AvailabilityUpdateTask extends AsyncTask<ArrayList<TicketItem>, Integer, ArrayList<TicketItem>> {

        @Override
        protected void onPreExecute() {
            // Not cancelable and ignores outside touches, so the user cannot interact with the
            // screen until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(ActivityTicketList.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Updating ticket list...");
            progressDialog.show();
        }

        @Override
        protected ArrayList<TicketItem> doInBackground(ArrayList<TicketItem>... arrayLists) {

            ArrayList<TicketItem> checkedTickets = new ArrayList<>();
            // This is the activity's own tickets list, so setAvailability below changes the same
            // objects the activity holds.
            ArrayList<TicketItem> ticketItems = arrayLists[0];
            for (TicketItem ticketItem : ticketItems) {
                // inquire is called synchronously on the worker thread. Any exception leaves
                // inquiryData null, which sends the ticket to the else branch further down.
                TicketInquiryClient inquiryClient = new TicketInquiryClient();
                String inquiryData = null;
                try {
                    inquiryData = inquiryClient.inquire(ticketItem.getTicketNumber(), ticketItem.getClientCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The fields start as empty strings, so a missing, empty or unparseable response
                // reaches the classification below as empty values rather than null. Fields read
                // before a JSONException keep their values.
                String ticketNumber = "";
                String plateNumber = "";
                String violationCode = "";
                String issueDate = "";
                String ticketAmount = "";
                // The classification sits in the finally block, so it runs whether parsing
                // succeeded or threw. Branches are checked in order: ticket number present with
                // empty violation code and issue date and amount "0.00" means Paid; no number but
                // a plate and amount "0.00" means Paid; no number and no plate means Not
                // Available; anything else means Available.
                if (inquiryData != null) {
                    try {
                        if (!inquiryData.equals("")) {
                            JSONObject jsonObject = new JSONObject(inquiryData);
                            // inquiryDataV2 holds a JSON array encoded as a string, so it is read
                            // as a string first and then parsed as an array.
                            JSONArray inquiryDataV2 = new JSONArray(jsonObject.getString("inquiryDataV2"));
                            // Each pass overwrites the same five fields, so with two entries only
                            // the second entry's values reach the classification.
                            for (int j = 0; j < inquiryDataV2.length(); j++) {
                                JSONObject ticketObject = inquiryDataV2.getJSONObject(j);
                                ticketNumber = ticketObject.getString("ticketNo");
                                ticketAmount = ticketObject.getString("ticketAmount");
                                violationCode = ticketObject.getString("voilationCode");
                                issueDate = ticketObject.getString("issueDate");
                                plateNumber = ticketObject.getString("plate");
                                // These values are not stored, but getString throws a
                                // JSONException when a key is missing. That ends parsing and
                                // leaves the fields of the current entry that were read before it
                                // set.
                                ticketObject.getString("totalAmount");
                                ticketObject.getString("totalSurcharge");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // A zero amount marks the ticket as paid and cancels its reminder alarm
                        if (ticketNumber != null && !ticketNumber.equalsIgnoreCase("") && violationCode != null && violationCode.equalsIgnoreCase("") && issueDate != null && issueDate.equalsIgnoreCase("") && ticketAmount != null && ticketAmount.equalsIgnoreCase("0.00")) {
                            // First Paid case. Example: ticketNo "A1", voilationCode "", issueDate
                            // "" and ticketAmount "0.00" sets row "A1" to Paid, keyed by the
                            // number the server returned.
                            PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                            updateDatabase = paytixDatabaseHelper.openDatabase();
                            ContentValues values = new ContentValues();
                            try {
                                values.put("availability", "Paid");
                                // The update matches on ticket_number, so every ticket_data row
                                // with that number changes, not only this item's row.
                                updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketNumber});
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                paytixDatabaseHelper.close();
                                // The in-memory item is set to Paid in finally, so the list shows
                                // Paid even if the database update threw.
                                ticketItem.setAvailability("Paid");
                                checkedTickets.add(ticketItem);

                                PayTixDatabaseHelper alarmHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                                alarmDatabase = alarmHelper.openDatabase();
                                try{
                                    // Uses the same lookup as the delete path, with the same 0
                                    // reset before the query and the same first-row rule.
                                    alarmId = 0;
                                    Cursor cursor = alarmDatabase.rawQuery("SELECT _id, alarm_id FROM alarm_list WHERE ticket_number = ?", new String[]{ticketNumber});
                                    int alarmIdColumnIndex = cursor.getColumnIndex("alarm_id");
                                    boolean foundResult =cursor.moveToFirst();
                                    if (foundResult) {
                                        alarmId = cursor.getInt(alarmIdColumnIndex);
                                    }
                                    cursor.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    alarmHelper.close();
                                }

                                // Cancels the paid ticket's reminder the same way the delete path
                                // does, with the looked-up alarm_id as the request code.
                                Context baseContext = ActivityTicketList.this.getApplicationContext();
                                AlarmManager alarmManager = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
                                Intent intent = new Intent(baseContext, TimeAlarm.class);
                                PendingIntent pendingIntent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                } else {
                                    pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                alarmManager.cancel(pendingIntent);

                            }
                        } else if (ticketNumber.equals("") && !plateNumber.equals("") && ticketAmount.equals("0.00")) {
                            // Second Paid case: the server returned a plate but no ticket number,
                            // so the stored ticket number is used both for the update and for the
                            // alarm lookup.
                            PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                            updateDatabase = paytixDatabaseHelper.openDatabase();
                            ContentValues values = new ContentValues();
                            try {
                                values.put("availability", "Paid");
                                updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketItem.getTicketNumber()});
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                paytixDatabaseHelper.close();
                                ticketItem.setAvailability("Paid");
                                checkedTickets.add(ticketItem);

                                PayTixDatabaseHelper alarmHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                                alarmDatabase = alarmHelper.openDatabase();
                                try{
                                    alarmId = 0;
                                    Cursor cursor = alarmDatabase.rawQuery("SELECT _id, alarm_id FROM alarm_list WHERE ticket_number = ?", new String[]{ticketItem.getTicketNumber()});
                                    int alarmIdColumnIndex = cursor.getColumnIndex("alarm_id");
                                    boolean foundResult =cursor.moveToFirst();
                                    if (foundResult) {
                                        alarmId = cursor.getInt(alarmIdColumnIndex);
                                    }
                                    cursor.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    alarmHelper.close();
                                }

                                Context baseContext = ActivityTicketList.this.getApplicationContext();
                                AlarmManager alarmManager = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
                                Intent intent = new Intent(baseContext, TimeAlarm.class);
                                PendingIntent pendingIntent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                } else {
                                    pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                alarmManager.cancel(pendingIntent);

                            }
                        } else if (ticketNumber.equals("") && plateNumber.equals("")) {
                            // Neither a ticket number nor a plate came back, so the ticket is
                            // marked Not Available, keyed by the stored number. No alarm is
                            // cancelled here.
                            PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                            updateDatabase = paytixDatabaseHelper.openDatabase();
                            ContentValues values = new ContentValues();
                            try {
                                values.put("availability", "Not Available");
                                updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketItem.getTicketNumber()});
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                paytixDatabaseHelper.close();
                                ticketItem.setAvailability("Not Available");
                                checkedTickets.add(ticketItem);
                            }
                        } else {
                            // Fallback case, keyed by the returned number. Example: ticketNo "A1"
                            // with ticketAmount "25.00" fails both Paid tests and has a number, so
                            // row "A1" becomes Available.
                            PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                            updateDatabase = paytixDatabaseHelper.openDatabase();
                            ContentValues values = new ContentValues();
                            try {
                                values.put("availability", "Available");
                                updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketNumber});
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                paytixDatabaseHelper.close();
                                ticketItem.setAvailability("Available");
                                checkedTickets.add(ticketItem);
                            }
                        }
                    }
                } else {
                    // Same four cases for a null response. Every field is still "", so the first
                    // two tests fail (no number, no plate) and the third always matches, marking
                    // the ticket Not Available.
                    if (ticketNumber != null && !ticketNumber.equalsIgnoreCase("") && violationCode != null && violationCode.equalsIgnoreCase("") && issueDate != null && issueDate.equalsIgnoreCase("") && ticketAmount != null && ticketAmount.equalsIgnoreCase("0.00")) {
                        PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                        updateDatabase = paytixDatabaseHelper.openDatabase();
                        ContentValues values = new ContentValues();
                        try {
                            values.put("availability", "Paid");
                            updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketNumber});
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            paytixDatabaseHelper.close();
                            ticketItem.setAvailability("Paid");
                            checkedTickets.add(ticketItem);

                            PayTixDatabaseHelper alarmHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                            alarmDatabase = alarmHelper.openDatabase();
                            try{
                                alarmId = 0;
                                Cursor cursor = alarmDatabase.rawQuery("SELECT _id, alarm_id FROM alarm_list WHERE ticket_number = ?", new String[]{ticketNumber});
                                int alarmIdColumnIndex = cursor.getColumnIndex("alarm_id");
                                boolean foundResult =cursor.moveToFirst();
                                if (foundResult) {
                                    alarmId = cursor.getInt(alarmIdColumnIndex);
                                }
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                alarmHelper.close();
                            }

                            Context baseContext = ActivityTicketList.this.getApplicationContext();
                            AlarmManager alarmManager = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(baseContext, TimeAlarm.class);
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            } else {
                                pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            alarmManager.cancel(pendingIntent);

                        }
                    } else if (ticketNumber.equals("") && !plateNumber.equals("") && ticketAmount.equals("0.00")) {
                        PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                        updateDatabase = paytixDatabaseHelper.openDatabase();
                        ContentValues values = new ContentValues();
                        try {
                            values.put("availability", "Paid");
                            updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketItem.getTicketNumber()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            paytixDatabaseHelper.close();
                            ticketItem.setAvailability("Paid");
                            checkedTickets.add(ticketItem);

                            PayTixDatabaseHelper alarmHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                            alarmDatabase = alarmHelper.openDatabase();
                            try{
                                alarmId = 0;
                                Cursor cursor = alarmDatabase.rawQuery("SELECT _id, alarm_id FROM alarm_list WHERE ticket_number = ?", new String[]{ticketItem.getTicketNumber()});
                                int alarmIdColumnIndex = cursor.getColumnIndex("alarm_id");
                                boolean foundResult =cursor.moveToFirst();
                                if (foundResult) {
                                    alarmId = cursor.getInt(alarmIdColumnIndex);
                                }
                                cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                alarmHelper.close();
                            }

                            Context baseContext = ActivityTicketList.this.getApplicationContext();
                            AlarmManager alarmManager = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(baseContext, TimeAlarm.class);
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            } else {
                                pendingIntent = PendingIntent.getBroadcast(baseContext, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            alarmManager.cancel(pendingIntent);

                        }
                    } else if (ticketNumber.equals("") && plateNumber.equals("")) {
                        PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                        updateDatabase = paytixDatabaseHelper.openDatabase();
                        ContentValues values = new ContentValues();
                        try {
                            values.put("availability", "Not Available");
                            updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketItem.getTicketNumber()});
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            paytixDatabaseHelper.close();
                            ticketItem.setAvailability("Not Available");
                            checkedTickets.add(ticketItem);
                        }
                    } else {
                        PayTixDatabaseHelper paytixDatabaseHelper = new PayTixDatabaseHelper(ActivityTicketList.this, "paytixDB");
                        updateDatabase = paytixDatabaseHelper.openDatabase();
                        ContentValues values = new ContentValues();
                        try {
                            values.put("availability", "Available");
                            updateDatabase.update("ticket_data", values, "ticket_number = ?", new String[]{ticketNumber});
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            paytixDatabaseHelper.close();
                            ticketItem.setAvailability("Available");
                            checkedTickets.add(ticketItem);
                        }
                    }

                }

            }

            // Every branch adds the current item exactly once in a finally block. Unless a call
            // throws out of the loop, the result holds all input items in input order.
            return checkedTickets;
        }

        @Override
        protected void onPostExecute(ArrayList<TicketItem> ticketItems) {
            // Checks isShowing before dismissing so an already closed dialog is not dismissed
            // again.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The list is empty when ticket_data had no rows or loading failed before the first
            // row. The RecyclerView is then hidden and the no-tickets text shown instead.
            if(ticketItems.isEmpty()){
                ticketRecyclerView.setVisibility(View.GONE);
                noTicketsText.setVisibility(View.VISIBLE);
            }else {
                // The adapter is created and the click listener registered only here, which is why
                // onItemClick checks the adapter for null.
                ticketRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                adapter = new TicketListAdapter(activity, ticketItems);
                adapter.setOnItemClickListener(ActivityTicketList.this);
                ticketRecyclerView.setAdapter(adapter);
            }
        }
    }
}
