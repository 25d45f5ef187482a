/*
 * Turns typed or copied text into phone numbers with Android's PhoneNumberUtils, builds the
 * WhatsApp chat and share intents, and wraps the battery-optimization and clipboard-access checks.
 * Every method is static and keeps no state. Formatting and E.164 conversion both take their
 * country from countryIso, so a number written without a country code is read as a number of the
 * user's country.
 */
package com.tormetia.EasyMessage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * Phone number, WhatsApp and system helpers shared by the activities and MainService.
 */
public class Utils {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * The number as it shows while typed: international format when it carries a country code,
     * else the format of the user's country. Null when it can't be formatted.
     */
    public static String formattedPhoneNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        // For example, "+16502530000" formats as "+1 650-253-0000", which is what the tests expect
        // on screen.
        return PhoneNumberUtils.formatNumber(phone, countryIso(context));
    }

    /**
     * The clipboard's text as an E.164 number, or null when it holds no phone number.
     */
    public static String e164PhoneNumberFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip also returns null when the system refuses access. From Android Q that
        // happens whenever the app is not in the foreground (see canCopyInBackground).
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item counts. coerceToText also turns a URI or intent item into text, so
        // any kind of clip is tried as a number.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return e164PhoneNumber(context, text == null ? null : text.toString());
    }

    /**
     * A VIEW intent for WhatsApp's chat with the number, or null when the text makes no number.
     */
    public static Intent getOpenWhatsAppIntent(Context context, String phone) {
        String e164 = e164PhoneNumber(context, phone);
        if (e164 == null) {
            return null;
        }
        // click-to-chat takes the international digits without the leading +
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + e164.substring(1)));
        // Pinning the package keeps the link out of the browser. Starting this intent finds no
        // activity unless WhatsApp is installed, so check hasWhatsApp first.
        intent.setPackage(WHATSAPP_PACKAGE);
        return intent;
    }

    public static boolean hasWhatsApp(Context context) {
        try {
            // Only whether the package exists matters. The PackageInfo is thrown away, and flag 0
            // asks for no extra details.
            context.getPackageManager().getPackageInfo(WHATSAPP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tells the user that WhatsApp is not installed; onDismiss, when given, runs once the message
     * is dismissed.
     */
    public static void showWhatsAppNotInstalledMessage(Activity activity, final Runnable onDismiss) {
        // The OK button has no listener of its own and only dismisses the dialog. The dismiss
        // listener fires on OK, back or an outside touch alike, so onDismiss runs whichever way
        // the user leaves.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.whatsapp_not_installed)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                    }
                })
                .show();
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Battery optimization does not exist before Marshmallow, so the method reports true there
        // and askIfNeededToIgnoreBatteryOptimizations does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * From Android Q on, only the app in the foreground can read the clipboard.
     */
    public static boolean canCopyInBackground() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static void askIfNeededToIgnoreBatteryOptimizations(Activity activity) {
        if (isIgnoringBatteryOptimizations(activity)) {
            return;
        }
        // This point is reached only on Marshmallow or later, because of the early return above,
        // and the action exists from that level on. The data is the app's own package, for example
        // "package:com.tormetia.EasyMessage".
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Shares the app's store link, only to WhatsApp when asked and installed, else through a
     * chooser.
     */
    public static void shareApp(Activity activity, boolean onlyWhatsApp) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link ends in "?id=" plus the application id, which is what the share test
        // looks for.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text)
                + " https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);

        // The hasWhatsApp check keeps a WhatsApp-only share from failing when the app is missing:
        // that case falls through to the chooser.
        if (onlyWhatsApp && hasWhatsApp(activity)) {
            intent.setPackage(WHATSAPP_PACKAGE);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        }
    }

    public static void startCopyPasteService(Context context) {
        // From Android O the system refuses startService for an app in the background, so call
        // this while the app is in the foreground.
        context.startService(new Intent(context, MainService.class));
    }

    private static String e164PhoneNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        // This gives null unless the parsed number is valid. For example, "12" gives null, while
        // "6502530000" with country "US" gives "+16502530000".
        return PhoneNumberUtils.formatNumberToE164(phone, countryIso(context));
    }

    /**
     * The user's country: the SIM's, else the network's, else the locale's, upper case as
     * PhoneNumberUtils takes it.
     */
    private static String countryIso(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device may return no TelephonyManager or an empty SIM country, so each source falls
        // through to the next one.
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Country codes such as "us" come back in lower case. Locale.US keeps the upper-casing
        // fixed, so under a Turkish default locale an "i" does not turn into a dotted capital.
        return country.toUpperCase(Locale.US);
    }
}
