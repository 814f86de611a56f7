/*
 * Lets the user pick a city and type or scan a ticket number, then opens the ticket view with the
 * number, city name and a client code. onCreate checks for root and creates the local database
 * once on first launch. It then binds views, restores the preferred city, wires the spinner,
 * buttons and two bottom navigation bars, and finally starts CityLoadTask. That task fills the
 * spinner and cityCodes (city name to code) from CityService. If the fetch fails, it uses a
 * bundled resource list, and client codes then come from EmailValidator. The chosen city is saved
 * under "preferredCity" and preselected on the next load. Root is checked again before each scan
 * and submit.
 */
package com.fennobex.paytix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fennobex.paytix.R;

import com.gun0912.tedpermission.PermissionListener;
import permissions.PermissionHelper;
import fonts.FontHelper;
import validation.EmailValidator;
import database.PayTixDatabaseHelper;
import services.CityService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import analytics.EventBuilder;
import analytics.Tracker;

public class ActivityTicketEntry extends AppCompatActivity {

    private EditText ticketNumberInput;
    private Button scanButton;
    private Button submitButton;
    /**
     * Holds the trimmed input from the latest submit that passed the empty check, even if the
     * length check then rejects it.
     */
    private String ticketNumber = "";
    private Spinner citySpinner;
    /**
     * Empty until the spinner reports its first selection; the placeholder "Select City" counts as
     * no city chosen.
     */
    private String selectedCity = "";
    /**
     * Keeps its previous value when the placeholder is selected, because the listener only updates
     * it for real cities.
     */
    private String clientCode = "";
    private ProgressDialog progressDialog;
    String databaseName = "paytixDB";
    /**
     * Filled only when the online fetch succeeds; if two keys share a city name, the later key
     * overwrites the earlier one.
     */
    private HashMap<String, String> cityCodes = new HashMap<String, String>();

    Toolbar toolbar;
    /**
     * Read once in onCreate and used after the city load to preselect the spinner entry.
     */
    String savedCity;



    private TextView cityTextView;
    private TextView ticketTextView;



    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree recursively. Each non-EditText view gets a touch listener that hides the
     * keyboard. Containers get the listener and also recurse into their children. EditTexts are
     * skipped so that tapping them still brings up the keyboard.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(ActivityTicketEntry.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the view.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Runs after the permission request. A grant opens the scanner with request code 1, which
     * onActivityResult matches. A denial does nothing further here.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent openScanner = new Intent(ActivityTicketEntry.this, ActivityScanner.class);

            startActivityForResult(openScanner, 1);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 (the scanner) is handled; the "result" extra is copied into the
        // ticket field on success, and a cancelled scan leaves the field unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");

                ticketNumberInput.setText(result);

            }
        }

    }

    /**
     * Returns true as soon as exec starts any process, whatever that process does, and destroys it
     * at once. Returns false only when exec throws, for example when no such binary is found.
     */
    private boolean runCommand(final String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private boolean checkRootFile(final String command) {
        final String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        // Returns on the first directory that contains the named file.
        for (final String path : paths) {
            if (new File(path + command).exists()) {

                return true;
            }
        }
        return false;
    }

    private boolean isDeviceRooted() {
        // Short-circuit: the su process is spawned only when no su file was found in the listed
        // directories.
        return checkRootFile("su") || runCommand("su");
    }

    private void  showRootDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap cannot dismiss the dialog; only the OK button
        // can.
        builder.setCancelable(false);
        builder.setTitle("Root Detected");
        builder.setMessage("Root has been detected on this device. As this is deemed a security risk, you cannot run this application on this device.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Any dismissal closes every activity in the task and ends the process, so the app cannot
        // continue after this dialog.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                finishAffinity();
                System.exit(0);
            }
        });
        builder.create().show();
    }

    /**
     * Runs once from onCreate. onPreExecute shows a blocking progress dialog on the UI thread,
     * doInBackground fetches the list off it, and onPostExecute fills the spinner.
     */
    private class CityLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ActivityTicketEntry.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Getting cities...");
            progressDialog.show();
        }

        // Retrieves the city list on a background thread.
        @Override
        protected String doInBackground(String... strings) {
            CityService cityService = new CityService();
            // Stays null when fetchCities throws, which sends onPostExecute to the resource-list
            // fallback.
            String returnedResult = null;

            try {
                returnedResult = cityService.fetchCities();
           } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnedResult;
        }

        @Override
        protected void onPostExecute(String returnedResult) {
            // Dismissed before either branch runs, so the dialog closes whether the fetch
            // succeeded or not.
            if (progressDialog.isShowing())
                progressDialog.dismiss();


            ArrayList cities = new ArrayList();
            // The placeholder is always at position 0, so setSelection(0) means no city; submit
            // rejects it.
            cities.add("Select City");

            if (returnedResult != null) {
                try {
                    JSONObject json = new JSONObject(returnedResult);

                    // Each JSON key is a client code and its value a city name. For example,
                    // {"K1":"Springfield"} adds "Springfield" to the list and maps Springfield to
                    // K1.
                    for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                        String key = iter.next();

                        String value1 = json.getString(key);

                        cities.add(value1);

                        cityCodes.put(value1, key);
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ActivityTicketEntry.this, R.layout.custom_spinner_items, cities);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(dataAdapter);

                // getPosition is -1 when the saved city is not in the fetched list, and the
                // spinner then falls back to the placeholder.
                if (dataAdapter.getPosition(savedCity) == -1) {
                    citySpinner.setSelection(0);
                } else {
                    citySpinner.setSelection(dataAdapter.getPosition(savedCity));
                }

            } else {
                // The bundled list's names are not in cityCodes, so selecting one takes the
                // EmailValidator path for the client code.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ActivityTicketEntry.this,
                        R.array.cities, R.layout.custom_spinner_items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


                citySpinner.setAdapter(adapter);

                if (adapter.getPosition(savedCity) == -1) {
                    citySpinner.setSelection(0);
                } else {
                    citySpinner.setSelection(adapter.getPosition(savedCity));
                }
            }
        }
    }

    private void handleMenuItem(MenuItem item)
    {
        int id = item.getItemId();
        // Only the settings item is handled; other ids are ignored.
        if (id == R.id.action_setting) {

            Intent openSettings = new Intent(ActivityTicketEntry.this, ActivitySetting.class);
            startActivity(openSettings);

        }
    }

    // the back button does nothing in this activity
    @Override
    public void onBackPressed() {
    }



    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true on the first connected
     * one. This reports a local connection only, not that any server is reachable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi != null && wifi.isConnected()) {
            return true;
        }

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.isConnected()) {

            return true;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    void bindViews()
    {
        cityTextView = findViewById(R.id.tv_city);
        ticketTextView = findViewById(R.id.tv_ticket);
        ticketNumberInput=findViewById(R.id.editTextTicketNumber);
        citySpinner = findViewById(R.id.spinnerCity);
        scanButton = findViewById(R.id.buttonScan);
        submitButton = findViewById(R.id.buttonSubmit);
    }

    void applyFonts() {
        FontHelper fnt = new FontHelper(getApplicationContext());
        fnt.applyTextFont(cityTextView);
        fnt.applyTextFont(ticketTextView);
        fnt.applyEditTextFont(ticketNumberInput);
        fnt.applyButtonFont(scanButton);
        fnt.applyButtonFont(submitButton);
        fnt.applyTextFont(findViewById(R.id.preff));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_ticket_entry);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupUI(findViewById(R.id.ticket_entry_main));


        // The dialog is shown, but the rest of onCreate still runs underneath it until the dialog
        // is dismissed.
        if (isDeviceRooted()) showRootDialog();


        SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing flag reads as false, so this block runs only until the flag is written. It
        // constructs the database helper under databaseName, closes it at once, and then sets the
        // flag.
        if (!savedValues.getBoolean("firstTime", false)) {
            PayTixDatabaseHelper paytixDB = new PayTixDatabaseHelper(ActivityTicketEntry.this, databaseName);
            paytixDB.close();

            SharedPreferences.Editor editor = savedValues.edit();

            editor.putBoolean("firstTime", true);
            // apply writes asynchronously; the spinner listener uses commit, which writes
            // synchronously.
            editor.apply();
        }

        bindViews();
        applyFonts();

        // Defaults to the placeholder text, so with nothing saved the preselection lands on
        // position 0.
        savedCity = savedValues.getString("preferredCity", "Select City");

        // The spinner also reports programmatic selections, so restoring the saved city after the
        // load sets clientCode and rewrites the preference.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                EmailValidator emailValidator = new EmailValidator();

                selectedCity = parentView.getItemAtPosition(position).toString().trim();

                // On the placeholder, only selectedCity changes; clientCode and the saved
                // preference are left as they were.
                if (!selectedCity.equals("Select City")) {

                    clientCode = cityCodes.get(selectedCity);

                    // Null when the city came from the bundled list or was not among the fetched
                    // JSON entries.
                    if (clientCode == null) {
                        clientCode = emailValidator.getClientCode(selectedCity);
                    }

                    SharedPreferences.Editor editor = savedValues.edit();

                    editor.putString("preferredCity", selectedCity);
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                // Checked on every tap, not just at startup.
                if (isDeviceRooted()) {
                    showRootDialog();
                } else {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    // Requests camera and storage access; the scanner opens only through
                    // permissionListener once both are granted.
                    permissionHelper.builder()
                            .setPermissionListener(permissionListener)
                            .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                            .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast message;

                if (isDeviceRooted()) {
                    showRootDialog();
                } else {

                    // Connectivity is checked before the field checks, so an offline user sees the
                    // connection message even with empty fields.
                    if (isNetworkAvailable()) {

                        // Gets the tracker that is used to report app activities.
                        Tracker tracker = Analytics.getInstance(ActivityTicketEntry.this).newTracker("UA-00000000-0");
                        tracker.setScreenName("ticket entry");
                        // Report user action to analytics.
                        tracker.send(new EventBuilder().setCategory("Android").setAction("click").setLabel("query").build());
                        // The empty check uses the untrimmed text, so "   " passes here. It is
                        // trimmed below to length 0 and then rejected as invalid.
                        if (ticketNumberInput.getText().toString().equals("") || selectedCity.equals("Select City")) {
                            message = Toast.makeText(ActivityTicketEntry.this, "Please verify city selected or enter a valid ticket number.", Toast.LENGTH_LONG);
                            message.show();
                        } else {

                            ticketNumber = ticketNumberInput.getText().toString().trim();

                            // Accepts 7 to 12 characters after trimming. For example, "1234567"
                            // passes and "123456" is rejected.
                            if (ticketNumber.length() < 7 || ticketNumber.length() > 12) {
                                message = Toast.makeText(ActivityTicketEntry.this, "Invalid ticket number.", Toast.LENGTH_SHORT);
                                message.show();
                            } else {
                                Intent intent = new Intent(ActivityTicketEntry.this, ActivityTicketView.class);

                                Bundle bundle = new Bundle();

                                bundle.putString("ticketNumber", ticketNumber);
                                bundle.putString("cityName", selectedCity);
                                bundle.putString("clientCode", clientCode);
                                bundle.putString("activity", "ticket_entry");

                                intent.putExtras(bundle);

                                // The entry screen is not finished, so it stays beneath the ticket
                                // view.
                                startActivity(intent);
                            }
                        }
                    }
                    else
                    {
                        message = Toast.makeText(ActivityTicketEntry.this, "Currently no connection available. Please try again later.", Toast.LENGTH_SHORT);
                        message.show();
                    }

                }
            }

        });

        // Both navigation bars send their selections to handleMenuItem, so either one opens
        // settings.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

        BottomNavigationView bottomNavigationSetting = findViewById(R.id.bottom_navigation_setting);

        bottomNavigationSetting.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {


            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                handleMenuItem(item);
                return true;
            }


        });


        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                handleMenuItem(item);
                return true;
            }
        });

        // loading the cities
        CityLoadTask cityLoadTask = new CityLoadTask();
        // Started last, after the spinner listener is attached, so the preselection made once the
        // cities load reaches that listener.
        cityLoadTask.execute();
    }

}
