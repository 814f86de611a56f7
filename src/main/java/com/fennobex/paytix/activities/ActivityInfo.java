/*
 * Shows the installed app version and links to the about, terms and privacy pages. Each of the
 * three document buttons starts ActivityWeb with a "title" and a "url" extra and then finishes
 * this screen. The back arrow and the back key both open ActivitySetting and close this screen.
 */
package com.fennobex.paytix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennobex.paytix.R;

public class ActivityInfo extends AppCompatActivity {
    Button aboutButton;
    Button termsButton;
    Button privacyButton;
    ImageView backButton;
    Toolbar toolbar;
    TextView versionText;
    String versionName;

    /**
     * Back behaves like the back arrow: it opens ActivitySetting and closes this screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, ActivitySetting.class));
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE: keep the screen out of screenshots and recents
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_activity_info);
        backButton = findViewById(R.id.imageViewBack);
        aboutButton = findViewById(R.id.buttonAbout);
        termsButton = findViewById(R.id.buttonTerms);
        privacyButton = findViewById(R.id.buttonPrivacy);
        versionText = findViewById(R.id.textViewVersionNumber);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Looks up this app's own package. If the lookup throws, the message is logged under the
        // tag VERSION and versionName stays null, which the concatenation below shows as "PayTix
        // Version: null".
        try {
            this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception exc) {
            Log.d("VERSION", exc.getMessage());
        }
        versionText.setText("PayTix Version: " + versionName);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ActivityWeb receives the page title and address as the "title" and "url" extras.
                Intent intent = new Intent(ActivityInfo.this, ActivityWeb.class);
                Bundle b = new Bundle();
                b.putString("title", "About PayTix");
                b.putString("url", "https://portal.example/docs/about.jsp");
                intent.putExtras(b);
                startActivity(intent);
                // Finishing here keeps this screen off the back stack beneath the web page.
                finish();
            }
        });
        termsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same pattern as the about button, with the terms title and address.
                Intent intent = new Intent(ActivityInfo.this, ActivityWeb.class);
                Bundle b = new Bundle();
                b.putString("title", "Terms & Conditions");
                b.putString("url", "https://portal.example/docs/terms.jsp");
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same pattern as the about button, with the privacy title and address.
                Intent intent = new Intent(ActivityInfo.this, ActivityWeb.class);
                Bundle b = new Bundle();
                b.putString("title", "Privacy Policy");
                b.putString("url", "https://portal.example/docs/privacy.jsp");
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(ActivityInfo.this, ActivitySetting.class));
                finish();
            }
        });
    }
}
