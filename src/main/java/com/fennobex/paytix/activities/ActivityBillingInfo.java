/*
 * Collects the payer's first name, last name, zip and email, prefilled from the default
 * SharedPreferences, and passes them with the ticket details this screen was started with to
 * ActivityPaymentInfo. onCreate copies the incoming extras into static fields and loads the stored
 * values. It then wires the clear buttons, the change watchers, Save and Continue. The saved flag
 * and the save button's colour track whether the fields changed since the last save. Save and
 * Continue run the same validation chain and differ only in whether they write preferences or
 * start the next screen.
 */
package com.fennobex.paytix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fennobex.paytix.R;

import validation.EmailValidator;

public class ActivityBillingInfo extends AppCompatActivity {
    /**
     * These ticket and fee values come from the starting Intent. Because they are static, every
     * instance shares them and they outlive this screen; Continue forwards them unchanged.
     */
    private static String amountDue = "";
    private static String city = "";
    private static String clientCode = "";
    private static String convenience = "";
    private static String minfee = "";
    private static String total = "";
    private static String ticketNumber = "";
    private ImageView backButton;
    private SharedPreferences preferences;
    /**
     * True while the fields match what was last loaded or saved. It gates the "saved" message and
     * re-greying the button after a successful Save.
     */
    private boolean saved;
    /**
     * Image buttons that each empty one matching text field.
     */
    private ImageButton firstNameClear, lastNameClear, zipClear, emailClear;


    /**
     * Also static. They are overwritten from preferences in onCreate and from the fields on every
     * Save or Continue tap.
     */
    private static String firstName;
    private static String lastName;
    private static String zip;
    private static String email;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText zipInput;
    private EditText emailInput;
    private Button continueButton;
    private Button saveButton;

    /**
     * The form starts out matching the stored values, so it counts as saved.
     */
    public ActivityBillingInfo() {
        this.saved = true;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Must run after setContentView. The clear buttons use the IDs without the _BillingInfo
     * suffix; the text fields carry the suffix.
     */
    private void initViews(){
        firstNameInput = findViewById(R.id.editTextFirstName_BillingInfo);
        lastNameInput = findViewById(R.id.editTextLastName_BillingInfo);
        zipInput = findViewById(R.id.editTextBillingZip_BillingInfo);
        emailInput = findViewById(R.id.editTextEmail_BillingInfo);
        firstNameClear = findViewById(R.id.editTextFirstName);
        lastNameClear = findViewById(R.id.editTextLastName);
        zipClear = findViewById(R.id.editTextBillingZip);
        emailClear = findViewById(R.id.editTextEmail);
        saveButton = findViewById(R.id.buttonSave_BillingInfo);
        continueButton = findViewById(R.id.buttonContinue_BillingInfo);
        backButton = findViewById(R.id.imageViewBack);
        // Grey marks the save button as having nothing new to save; the watchers below turn it
        // green.
        saveButton.setBackgroundColor(Color.parseColor("#808080"));
    }

    /**
     * Back behaves like the back arrow: it opens ActivitySetting and closes this screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, ActivitySetting.class));
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FLAG_SECURE: keep the screen out of screenshots and recents
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_activity_billing_info);
        setupUI(findViewById(R.id.billing_info));
        initViews();

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityBillingInfo.this.startActivity(new Intent(ActivityBillingInfo.this, ActivitySetting.class));
                ActivityBillingInfo.this.finish();
            }
        });
        // With no extras, the static ticket fields keep what an earlier instance stored, or "" on
        // first use. A missing key makes getString return null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ticketNumber = extras.getString("ticketNumber");
            // Read under "cityName" but forwarded under "city" by Continue.
            city = extras.getString("cityName");
            clientCode = extras.getString("clientCode");
            amountDue = extras.getString("amountDue");
            total = extras.getString("total");
            convenience = extras.getString("convenience");
            minfee = extras.getString("minfee");
        }
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each missing key falls back to "". The "email" key is the one ActivityAddUserInfo
        // writes.
        firstName = this.preferences.getString("firstName", "");
        lastName = this.preferences.getString("lastName", "");
        zip = this.preferences.getString("zip", "");
        email = this.preferences.getString("email", "");
        // The fields are filled before any watcher is attached, so loading stored values does not
        // mark the form as unsaved.
        firstNameInput.setText(firstName);
        lastNameInput.setText(lastName);
        zipInput.setText(zip);
        emailInput.setText(email);

        firstNameClear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing a non-empty field goes through its Editable, so the watcher below turns
                // the save button green.
                firstNameInput.getText().clear();
            }
        });

        lastNameClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                lastNameInput.getText().clear();
            }
        });

        zipClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                zipInput.getText().clear();
            }
        });

        emailClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                emailInput.getText().clear();
            }
        });

        // All four watchers do the same work in beforeTextChanged, which runs on any edit,
        // including a clear or a paste. The other two callbacks are empty.
        firstNameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Any edit re-enables the save button and turns it green.
                saveButton.setBackgroundColor(Color.parseColor("#397D02"));
                saveButton.setClickable(true);
                saved = false;
            }

            @Override
            public void afterTextChanged(Editable s){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                saveButton.setBackgroundColor(Color.parseColor("#397D02"));
                saveButton.setClickable(true);
                saved = false;

            }

            @Override
            public void afterTextChanged(Editable s){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        zipInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                saveButton.setBackgroundColor(Color.parseColor("#397D02"));
                saveButton.setClickable(true);
                saved = false;

            }

            @Override
            public void afterTextChanged(Editable s){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        emailInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                saveButton.setBackgroundColor(Color.parseColor("#397D02"));
                saveButton.setClickable(true);
                saved = false;

            }

            @Override
            public void afterTextChanged(Editable s){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        // Save stores the four fields only after they all pass validation. It does not leave this
        // screen.
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The static fields take the current text before validation, so they hold the
                // typed values even when the checks fail.
                firstName = firstNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                zip = zipInput.getText().toString();
                email = emailInput.getText().toString();

                // Checks run in this order: first name, last name, zip blank, email blank, email
                // format, zip length. With a valid email and zip "123", the result is "Zip is not
                // valid." With an invalid email, the email message wins whatever the zip is.
                if (!firstName.equals("")) {
                    if (!lastName.equals("")) {
                        if (!zip.equals("")) {
                            if (!email.equals("")) {
                                if (!EmailValidator.isValid(email)) {
                                    Toast.makeText(ActivityBillingInfo.this, "Email is not valid.", Toast.LENGTH_SHORT).show();
                                } else if (zip.length() == 5) {
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putString("firstName", firstName);
                                    edit.putString("lastName", lastName);
                                    edit.putString("zip", zip);
                                    edit.putString("email", email);
                                    // apply() writes in the background.
                                    edit.apply();
                                    // Preferences are written on every valid tap. The message and
                                    // the grey, unclickable button appear only if there were edits
                                    // since the last save.
                                    if (!saved) {
                                        Toast.makeText(ActivityBillingInfo.this, "Information has been saved.", Toast.LENGTH_SHORT).show();
                                        saveButton.setBackgroundColor(Color.parseColor("#808080"));
                                        saveButton.setClickable(false);
                                        saved = true;
                                    }
                                } else {
                                    Toast.makeText(ActivityBillingInfo.this, "Zip is not valid.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ActivityBillingInfo.this, "Email cannot be blank.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ActivityBillingInfo.this, "Zip cannot be blank.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivityBillingInfo.this, "Last name cannot be blank.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityBillingInfo.this, "First name cannot be blank.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Continue validates exactly like Save. It does not write preferences or change the saved
        // flag.
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                firstName = firstNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                zip = zipInput.getText().toString();
                email = emailInput.getText().toString();

                if (!firstName.equals("")) {
                    if (!lastName.equals("")) {
                        if (!zip.equals("")) {
                            if (!email.equals("")) {
                                if (!EmailValidator.isValid(email)) {
                                    Toast.makeText(ActivityBillingInfo.this, "Email is not valid.", Toast.LENGTH_SHORT).show();
                                } else if (zip.length() == 5) {
                                    // The bundle carries the ticket values from the static fields
                                    // and the four values just typed.
                                    Intent intent = new Intent(ActivityBillingInfo.this, ActivityPaymentInfo.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ticketNumber", ticketNumber);
                                    bundle.putString("clientCode", clientCode);
                                    bundle.putString("city", city);
                                    bundle.putString("amountDue", amountDue);
                                    bundle.putString("firstName", firstName);
                                    bundle.putString("lastName", lastName);
                                    bundle.putString("zip", zip);
                                    bundle.putString("email", email);
                                    bundle.putString("total", total);
                                    bundle.putString("convenience", convenience);
                                    bundle.putString("minfee", minfee);
                                    intent.putExtras(bundle);
                                    // This screen is not finished, so it stays beneath
                                    // ActivityPaymentInfo.
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ActivityBillingInfo.this, "Zip is not valid.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ActivityBillingInfo.this, "Email cannot be blank.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(ActivityBillingInfo.this, "Zip cannot be blank.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ActivityBillingInfo.this, "Last name cannot be blank.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityBillingInfo.this, "First name cannot be blank.", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Recurses through the view tree. Every view that is not an EditText hides the keyboard when
     * touched and returns false, so the touch is still handled normally.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ActivityBillingInfo.hideKeyboard(ActivityBillingInfo.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
