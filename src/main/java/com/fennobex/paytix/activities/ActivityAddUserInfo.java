/*
 * Lets the user view and change one stored email address. onCreate fills the field from the
 * default SharedPreferences key "email", and the save menu action checks the text with
 * EmailValidator before writing it back under that same key. ActivityBillingInfo reads the same
 * key to prefill its own email field. setupUI walks the layout so that touching anything other
 * than a text field hides the soft keyboard. Both the back key and the toolbar arrow open
 * ActivitySetting and finish this screen.
 */
package com.fennobex.paytix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennobex.paytix.R;

import validation.EmailValidator;

public class ActivityAddUserInfo extends AppCompatActivity {
    Toolbar toolbar;
    ImageView backButton;
    private SharedPreferences preferences;
    private String email;
    private EditText emailInput;

    /**
     * With no focused view there is no window token, so nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Back behaves like the toolbar arrow: it opens ActivitySetting and closes this screen.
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
        setContentView(R.layout.activity_add_user_info);
        // This runs before the email field gets its own touch listener, and setupUI skips EditText
        // views, so that listener is not replaced.
        setupUI(findViewById(R.id.add_user_info));
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.backButton = findViewById(R.id.imageViewBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ActivityAddUserInfo.this.startActivity(new Intent(ActivityAddUserInfo.this, ActivitySetting.class));
                ActivityAddUserInfo.this.finish();
            }
        });
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.emailInput = findViewById(R.id.editTextEmail_AddUser);
        // Falls back to "" when no email has been stored yet, so the field starts empty.
        this.email = this.preferences.getString("email", "");
        this.emailInput.setText(this.email);
        // Clear the field when the right-hand drawable is tapped
        this.emailInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The tap counts only if it lands within the right drawable's width of the field's
                // right edge. Returning false lets the field still take focus and move the cursor.
                if ((motionEvent.getAction() == MotionEvent.ACTION_UP) && (motionEvent.getRawX() >= (ActivityAddUserInfo.this.emailInput.getRight() - ActivityAddUserInfo.this.emailInput.getCompoundDrawables()[2].getBounds().width()))) {
                    ActivityAddUserInfo.this.emailInput.setText(null);
                }
                return false;
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return true;
    }

    /**
     * Only the save action is handled here; every other item goes to the superclass. Returning
     * true marks the save action as consumed.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        String message;
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_save_contact) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Reads the field at the moment of the tap, so an unsaved edit from earlier in this visit
        // is what gets checked.
        this.email = this.emailInput.getText().toString();
        // The blank check comes before EmailValidator, so an empty field shows its own message and
        // is never passed to the validator.
        if (this.email.equals("")) {
            message = "Email cannot be blank.";
        } else {
            if (EmailValidator.isValid(this.email)) {
                // apply() writes in the background. A rejected or blank address leaves the stored
                // value as it was.
                SharedPreferences.Editor edit = this.preferences.edit();
                edit.putString("email", this.email);
                edit.apply();
                message = "Information has been saved.";
            } else {
                message = "Email is not valid.";
            }
        }
        // Exactly one of the three messages is shown for each tap on save.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Recurses depth-first through the view tree. Every view that is not an EditText, including
     * each ViewGroup, gets a listener that hides the keyboard when touched.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    ActivityAddUserInfo.hideKeyboard(ActivityAddUserInfo.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on that
                    // view still work.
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
