/*
 * Shows a settings screen with four tappable rows: a support email, an info screen, a user-info
 * form and the ticket list. The bottom navigation's payment item returns to ticket entry. The
 * info, contact and ticket-list rows finish this activity after launching their target, so the new
 * screen replaces it. The support row and the navigation leave this screen running underneath. The
 * back button is ignored, so these controls are the only way out.
 */
package com.fennobex.paytix.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fennobex.paytix.R;

public class ActivitySetting extends androidx.appcompat.app.AppCompatActivity {
    LinearLayout supportLayout, aboutLayout, contactLayout, ticketListLayout;
    private String appVersion;

    private String preferredCity = "";
    /**
     * Swallowing back press means the screen is left only through the rows or the bottom
     * navigation.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * Only the payment item does anything; any other item id is ignored. This activity is not
     * finished here, so it stays beneath the entry screen.
     */
    private void handleNavigation(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_payment) {

            Intent openEntryScreen = new Intent(ActivitySetting.this, ActivityTicketEntry.class);
            startActivity(openEntryScreen);

        }
    }

    private void sendSupportEmail()
    {
        try {
            // A failed lookup is swallowed and leaves appVersion at its previous value, which is
            // null before any successful lookup; the body text concatenates whatever is there.
            appVersion = ActivitySetting.this.getPackageManager().getPackageInfo(ActivitySetting.this.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(this);

        preferredCity = savedValues.getString("preferredCity", "");

        sendIntent.putExtra(Intent.EXTRA_EMAIL,new String[] {"support@mail.example"});

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, " PayTix App Support");

        sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n*** Please state the nature of the problem and the ticket number if available now ***\nPayTix Version: " + appVersion );

        // The message/rfc822 type limits the targets offered to apps that handle email messages.
        sendIntent.setType("message/rfc822");
        // Wrapping in a chooser shows the picker on every tap instead of reusing a default app.
        startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
    }

    void setupBottomNavigation() {
        // Bottom Navigation
        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {


            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                handleNavigation(item);
                // Returning true tells the view to show the tapped item as selected.
                return true;
            }


        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and blanks this window in the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_activity_setting);

        supportLayout = findViewById(R.id.support);
        aboutLayout = findViewById(R.id.about);
        contactLayout = findViewById(R.id.contact);
        ticketListLayout = findViewById(R.id.ticketlist);

        setupBottomNavigation();

        // The support row does not finish this screen, so the user returns here after the email
        // client.
        supportLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSupportEmail();
            }       });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent about_activity = new Intent(ActivitySetting.this, ActivityInfo.class);
                ActivitySetting.this.startActivity(about_activity);
                // Finishing removes settings from the back stack, so the info screen takes its
                // place.
                finish();
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent contact_activity = new Intent(ActivitySetting.this,ActivityAddUserInfo.class);
                ActivitySetting.this.startActivity(contact_activity);
                finish();
            }
        });

        ticketListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent ticketListActivity = new Intent(ActivitySetting.this, ActivityTicketList.class);
                ActivitySetting.this.startActivity(ticketListActivity);
                finish();
            }
        });
    }

}
