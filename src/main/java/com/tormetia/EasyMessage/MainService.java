/*
 * Background service that listens for clipboard changes and, when the copied text is a number
 * Utils can read as E.164, offers to open it in WhatsApp. On Android O and later it posts a silent
 * high-importance notification on its own channel; tapping it opens MainActivity with the number
 * or WhatsApp directly, depending on ShareAppActivity.meetsConditions. On older versions it starts
 * CopyPasteActivity at once. It returns START_STICKY and arranges its own restart 5 seconds after
 * being destroyed or having its task removed, and the "showPopup" preference turns the reaction
 * off while the listener stays registered.
 */
package com.tormetia.EasyMessage;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.utils.Logger;

public class MainService extends Service {

    /**
     * The same id serves as the channel id and the builder's channel, so the channel created in
     * onCreate exists before any notification is posted.
     */
    private final static String NOTIF_ID = "notifPhoneNumberCopied";

    /**
     * Kept so that onDestroy can unregister the exact listener instance that was added.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from Android O, the same check that chooses
        // notifications over CopyPasteActivity below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel(NOTIF_ID, getString(R.string.number_copied), NotificationManager.IMPORTANCE_HIGH);
            chan.setSound(null, null);
            chan.setBypassDnd(true);
            chan.setShowBadge(false);
            manager.createNotificationChannel(chan);
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {

            @Override
            public void onPrimaryClipChanged() {
                // The preference defaults to true, so popups are on until the user turns them off.
                boolean showPopup = PreferenceManager.getDefaultSharedPreferences(MainService.this).getBoolean("showPopup", true);
                if (!showPopup) {
                    return;
                }

                String phone = Utils.e164PhoneNumberFromClipboard(MainService.this);
                if (phone != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainService.this, NOTIF_ID);
                        builder.setPriority(NotificationCompat.PRIORITY_MAX)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setLargeIcon(BitmapFactory.decodeResource(MainService.this.getResources(), R.mipmap.ic_launcher))
                                .setSound(null)
                                .setAutoCancel(true)
                                .setColor(0xFF327FF6)
                                .setColorized(true)
                                .setContentTitle(MainService.this.getString(R.string.open_in_whatsapp))
                                .setContentText(Utils.formattedPhoneNumber(MainService.this, phone));

                        Intent intent = null;

                        // When share conditions hold, the tap goes through MainActivity, which
                        // reads the "phoneNumber" extra and may show ShareAppActivity from
                        // onStart; otherwise it opens WhatsApp straight away.
                        if (ShareAppActivity.meetsConditions(MainService.this)) {
                            intent = new Intent(MainService.this, MainActivity.class);
                            intent.putExtra("phoneNumber", phone);

                        } else {
                            intent = Utils.getOpenWhatsAppIntent(MainService.this, phone);
                        }

                        if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
                            FirebaseAnalytics.getInstance(MainService.this).logEvent("Open_WhatsApp_Copy", null);
                            // Request code 0 with FLAG_UPDATE_CURRENT and notification id 0 mean
                            // each new copied number replaces both the previous intent's extras
                            // and the previous notification.
                            PendingIntent pendingIntent = PendingIntent.getActivity(MainService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(pendingIntent);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(0, builder.build());
                        }

                    } else {
                        Intent intent = new Intent(MainService.this, CopyPasteActivity.class);
                        // A service has no activity task, so NEW_TASK is needed, and CLEAR_TASK
                        // starts that task fresh each time.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("phoneNumber", phone);
                        safedkStartActivity(MainService.this, intent);
                    }
                }
            }
        });
    }

    public static void safedkStartActivity(MainService service, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/tormetia/EasyMessage/MainService;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        service.startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        restartService();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        restartService();
    }

    /**
     * Uses a one-shot alarm on ELAPSED_REALTIME, which does not wake the device, to start this
     * service again 5000 ms from now.
     */
    private void restartService() {
        Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setPackage(getPackageName());

        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 5000,
                pendingIntent);
    }
}
