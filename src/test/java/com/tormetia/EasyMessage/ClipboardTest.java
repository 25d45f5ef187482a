/*
 * Drives MainService, CopyPasteActivity and SettingsActivity under Robolectric, reusing
 * MainActivityTest's helpers to start the app, install WhatsApp and put text on the clipboard. The
 * tests check that a copied number posts a notification that opens a WhatsApp chat, and that
 * destroying the service stops the watching and schedules a restart. They also check that the
 * "showPopup" preference, set from the settings switch or from the prompt's check box, silences
 * the prompt.
 */
package com.tormetia.EasyMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The clipboard watcher, its copy-paste prompt and the setting that turns them off. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    /**
     * Robolectric builds a new application for each test, so preferences, notifications and the
     * clipboard start empty every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app, then the service that it asked for. */
    private ServiceController<MainService> startService() {
        MainActivityTest.start();
        // Robolectric records startService without running it, so the service is built from
        // exactly the intent that MainActivity sent.
        Intent intent = shadowOf(app).getNextStartedService();
        // Flags 0 and startId 1 stand for the first ordinary start.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void copiedNumberPostsTheNotificationAndDestroyStopsWatchingAndRestarts() {
        MainActivityTest.installWhatsApp();
        ServiceController<MainService> service = startService();

        MainActivityTest.copy("+16502530000");

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The notification shows the formatted number, while tapping it opens wa.me with the E.164
        // digits minus the +.
        assertEquals("+1 650-253-0000", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("https://wa.me/16502530000", tap.getDataString());

        service.destroy();
        // Clearing the first notification means any notification after the second copy could only
        // come from a service that is still watching.
        notifications().cancelAll();
        MainActivityTest.copy("+16502530001");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // A scheduled alarm is what shows that destroy arranges a restart.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void settingsSwitchOffStopsTheNotification() {
        MainActivityTest.installWhatsApp();
        MainActivity activity = MainActivityTest.start();
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Robolectric does not launch started activities, so the test builds SettingsActivity from
        // the recorded intent itself.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The switch starts checked because nothing is stored yet, so one click turns it off and
        // writes false.
        screen.findViewById(R.id.switchShowPopup).performClick();
        startService();
        MainActivityTest.copy("+16502530000");

        // The default here is true, so the assertion passes only if false was actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showPopup", true));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void promptBoxKeepsOkAndTurnsPopupsOff() {
        Intent intent = new Intent(app, CopyPasteActivity.class).putExtra(CopyPasteActivity.PHONE_NUMBER, "+16502530000");
        ActivityController<CopyPasteActivity> controller = Robolectric.buildActivity(CopyPasteActivity.class, intent).setup();
        CopyPasteActivity prompt = controller.get();
        assertEquals("+1 650-253-0000", ((TextView) prompt.findViewById(R.id.textViewPhoneNumber)).getText().toString());

        // Ticking the box leaves OK usable, and the preference is still true after back, as
        // checked below. It turns false only once the activity is destroyed, so the choice is
        // saved at destroy time.
        prompt.findViewById(R.id.checkBox).performClick();
        assertTrue(prompt.findViewById(R.id.buttonOk).isEnabled());
        prompt.onBackPressed();
        assertTrue(prompt.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showPopup", true));
        controller.pause().stop().destroy();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showPopup", true));
    }

    @Test
    public void promptOkWithoutWhatsAppTellsAndCloses() {
        Intent intent = new Intent(app, CopyPasteActivity.class).putExtra(CopyPasteActivity.PHONE_NUMBER, "+16502530000");
        CopyPasteActivity prompt = Robolectric.buildActivity(CopyPasteActivity.class, intent).setup().get();

        // WhatsApp is not installed in this test, so OK shows the not-installed message instead of
        // opening a chat, and the prompt stays open until the message is dismissed.
        prompt.findViewById(R.id.buttonOk).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(prompt.isFinishing());
        dialog.dismiss();
        // Dialog sends its dismiss listener through a posted message, so the main looper must run
        // before the prompt can have finished.
        ShadowLooper.idleMainLooper();
        assertTrue(prompt.isFinishing());
    }
}
