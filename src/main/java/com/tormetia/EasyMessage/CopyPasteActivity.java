/*
 * Shows the phone number passed in the launching intent, formatted by Utils, and lets the user
 * open WhatsApp for it or cancel. Each path logs an analytics event, and the open, not-installed
 * and cancel paths end through done(). The number is read from the intent extra both on create and
 * again when OK is tapped. If the checkbox is ticked when the activity is destroyed, the
 * "showPopup" preference is saved as false.
 */
package com.tormetia.EasyMessage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * An activity which prompts the user to copy the phone number and paste it
 * in WhatsApp.
 */
public class CopyPasteActivity extends AppCompatActivity {
    /**
     * Intent extra key that callers must fill with the raw phone number.
     */
    public static final String PHONE_NUMBER = "phoneNumber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_paste);
        FirebaseAnalytics.getInstance(this).logEvent("Open_WhatsApp_Copy_Old", null);

        TextView tv = findViewById(R.id.textViewPhoneNumber);
        Intent intent = getIntent();
        String phoneNumber = intent.getStringExtra(PHONE_NUMBER);
        tv.setText(Utils.formattedPhoneNumber(this, phoneNumber));

        CheckBox cb = findViewById(R.id.checkBox);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Button bt = findViewById(R.id.buttonOk);
                // Ticking the box only turns the prompt off for later: OK stays enabled.
                bt.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        CheckBox cb = findViewById(R.id.checkBox);
        // The box is read at destroy time rather than on each tick, so the choice is saved however
        // the screen closes; unticking before leaving writes nothing.
        if (cb.isChecked()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putBoolean("showPopup", false).apply();
        }
        super.onDestroy();
    }

    public void onButtonClick(View view) {
        Intent intent = getIntent();
        Intent waIntent = Utils.getOpenWhatsAppIntent(this, intent.getStringExtra(PHONE_NUMBER));
        // A null intent from Utils means nothing is logged or started and the screen stays open.
        if (waIntent != null) {
            PackageManager pm = getPackageManager();
            // resolveActivity returns null when no installed app handles the intent, which leads
            // to the not-installed message, handed done() as its callback.
            if (waIntent.resolveActivity(pm) != null) {
                FirebaseAnalytics.getInstance(this).logEvent("Open_WhatsApp_Copy_Old_Open", null);
                startActivity(waIntent);
                done();
            } else {
                FirebaseAnalytics.getInstance(this).logEvent("Open_WhatsApp_Not_Installed", null);
                Utils.showWhatsAppNotInstalledMessage(this, new Runnable() {
                    @Override
                    public void run() {
                        done();
                    }
                });
            }
        }
    }

    public void onCancelClick(View view) {
        FirebaseAnalytics.getInstance(this).logEvent("Open_WhatsApp_Copy_Old_Cancel", null);
        done();
    }

    @Override
    public void onBackPressed() {
        FirebaseAnalytics.getInstance(this).logEvent("Share_App_Prompt_Cancel", null);
        super.onBackPressed();
    }

    private void done() {
        // Finishing with task removal also drops this task from the recent-apps list.
        finishAndRemoveTask();
    }
}
