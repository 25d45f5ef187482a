/*
 * Decides when the one-time share prompt is due and, once it is open, logs how the user answers
 * and passes a share on to Utils.shareApp. A caller checks meetsConditions before starting the
 * activity. Because onCreate sets the shown flag, the prompt is never due again, whether the user
 * shares, cancels or presses back.
 */
package com.tormetia.EasyMessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Asks the user, once, to share the app.
 */
public class ShareAppActivity extends AppCompatActivity {

    private static final String PREF_SHOWN = "shareAppShown";

    /**
     * The prompt is due from the 3rd start on, a start that the battery request (2nd and 5th)
     * doesn't take, until it has been shown once.
     */
    private static final long LAUNCH_COUNT = 3;

    /**
     * Both keys live in the default shared preferences. For example, launchCount 2 gives false,
     * and launchCount 3 with "shareAppShown" unset gives true. Once onCreate has run, the result
     * is false at any count.
     */
    public static boolean meetsConditions(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("launchCount", 0) >= LAUNCH_COUNT && !prefs.getBoolean(PREF_SHOWN, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        FirebaseAnalytics.getInstance(this).logEvent("Share_App_Prompt", null);

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_SHOWN, true).apply();
    }

    public void onShareClick(View view) {
        FirebaseAnalytics.getInstance(this).logEvent("Share_App_Prompt_Share", null);
        // An unset remote flag reads as false, which sends the share through the chooser. Even
        // with the flag on, shareApp falls back to the chooser when WhatsApp is not installed.
        Utils.shareApp(this, FirebaseRemoteConfig.getInstance().getBoolean("App_ShareOnlyOnWhatsApp"));
        finish();
    }

    public void onCancelClick(View view) {
        FirebaseAnalytics.getInstance(this).logEvent("Share_App_Prompt_Cancel", null);
        finish();
    }

    @Override
    public void onBackPressed() {
        FirebaseAnalytics.getInstance(this).logEvent("Share_App_Prompt_Cancel", null);
        super.onBackPressed();
    }
}
