/*
 * Binds one switch to the "showPopup" key in the default shared preferences, the same key that
 * MainService reads. The switch starts from the stored value and writes each change straight back.
 */
package com.tormetia.EasyMessage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen: whether MainService offers copied phone numbers.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Switch switchShowPopup = findViewById(R.id.switchShowPopup);
        // Like MainService, popups are on until the user turns them off.
        switchShowPopup.setChecked(preferences.getBoolean("showPopup", true));
        switchShowPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the next read of "showPopup" in this process already sees the new value.
                preferences.edit().putBoolean("showPopup", isChecked).apply();
            }
        });
    }
}
