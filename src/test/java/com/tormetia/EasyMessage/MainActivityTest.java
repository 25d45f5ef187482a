/*
 * Exercises MainActivity end to end under Robolectric: launch counting, the service start, the
 * keypad and formatting, opening WhatsApp, pasting, the share prompt, the battery request, the
 * rating dialog, ads and the remove-ads purchase. The static helpers start, installWhatsApp and
 * copy are shared with ClipboardTest and Start. remoteConfig supplies values through the
 * "remoteconfig.file" system property, which tearDown clears so that each test sees only its own
 * values. Purchases come from BillingClient.PURCHASES, which a test fills.
 */
package com.tormetia.EasyMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.vorlonsoft.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppRate and the billing stand-in keep static state across tests
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // PURCHASES is a static list, so without this a purchase added in one test would still be
        // held in the next.
        BillingClient.PURCHASES.clear();
        // the battery request (2nd and 5th start) is answered
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() {
        // Without this, a config file from an earlier test would still be read.
        // bannerComesFromTheConfiguredNetwork relies on there being none at its first start.
        System.clearProperty("remoteconfig.file");
    }

    /** Starts the app as the launcher does, through create, start, resume and window focus. */
    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher's own intent is used, rather than a bare component intent, so the activity
        // sees a start exactly as from the home screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, resume and visible. The focus change then triggers whatever
        // MainActivity does on focus, such as rereading the clipboard.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true).get();
        // This runs posted work, such as the billing client's callbacks, before the activity is
        // returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void installWhatsApp() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        // The installed package makes hasWhatsApp true. The chat activity with a VIEW, https
        // filter below lets the pinned wa.me intent resolve.
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Chat");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    static void copy(String text) {
        Context context = RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Writes key=value lines to a fresh file and names that file in "remoteconfig.file", the
     * property through which these tests feed remote config values.
     */
    private void remoteConfig(String values) throws Exception {
        File file = folder.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(values);
        }
        System.setProperty("remoteconfig.file", file.getPath());
    }

    private static void press(MainActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case, so a "1"
        // would also match other labels. The loop below keeps only a Button whose text equals the
        // label exactly.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static void type(MainActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Every character must be a key, including "+", which is how "+16502530000" is typed.
            press(activity, String.valueOf(c));
        }
    }

    private static String shown(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherStartCountsAndStartsTheService() {
        MainActivity activity = start();

        // A single start from the empty preferences gives launchCount 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getLong("launchCount", 0));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void keysTypeFormattedAndDeleteRemoves() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewPlaceholder).getVisibility());

        type(activity, "+16502530000");
        assertEquals("+1 650-253-0000", shown(activity, R.id.textViewPhoneNumber));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewPlaceholder).getVisibility());
        assertEquals(activity.getString(R.string.open_in_whatsapp), shown(activity, R.id.button));

        activity.findViewById(R.id.buttonDelete).performClick();
        // Deleting the last digit leaves "+1650253000", which formats as "+1 650-253-000".
        assertEquals("+1 650-253-000", shown(activity, R.id.textViewPhoneNumber));

        // A long click clears the whole number, which brings the placeholder back.
        activity.findViewById(R.id.buttonDelete).performLongClick();
        assertEquals("", shown(activity, R.id.textViewPhoneNumber));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewPlaceholder).getVisibility());
    }

    @Test
    public void numberOpensWhatsAppChat() {
        installWhatsApp();
        MainActivity activity = start();
        type(activity, "+16502530000");

        activity.findViewById(R.id.button).performClick();

        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://wa.me/16502530000", chat.getDataString());
        assertEquals("com.whatsapp", chat.getPackage());
        // The typed number is cleared once the chat has been opened.
        assertEquals("", shown(activity, R.id.textViewPhoneNumber));
    }

    @Test
    public void withoutWhatsAppTheMessageShowsAndBadTextShowsTheError() {
        MainActivity activity = start();
        type(activity, "+16502530000");
        // WhatsApp is not installed here, so the button shows the not-installed message instead of
        // starting a chat.
        activity.findViewById(R.id.button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        activity.findViewById(R.id.buttonDelete).performLongClick();
        // "12" does not form a valid number, so no chat intent can be built and the error view
        // shows.
        type(activity, "12");
        activity.findViewById(R.id.button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewError).getVisibility());
    }

    @Test
    public void pasteIsEnabledOnlyForACopiedNumber() {
        // The text is copied before the start, so the first focus change reads "hello" and leaves
        // paste disabled.
        copy("hello");
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.paste), shown(activity, R.id.button));
        assertFalse(activity.findViewById(R.id.button).isEnabled());

        copy("+1 (650) 253-0000");
        // Only a new focus event makes the activity read the clipboard again.
        activity.onWindowFocusChanged(true);
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        activity.findViewById(R.id.button).performClick();
        // Pasting stores the number formatted, so "+1 (650) 253-0000" shows as "+1 650-253-0000".
        assertEquals("+1 650-253-0000", shown(activity, R.id.textViewPhoneNumber));
    }

    @Test
    public void sharePromptOpensWhenDueUnlessPurchasedAndMenuShares() {
        // commit() writes synchronously, so the value is stored before the start. The start then
        // makes the count 3, which is LAUNCH_COUNT.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("launchCount", 2).commit();
        MainActivity activity = start();
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareAppActivity.class.getName(), prompt.getComponent().getClassName());

        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, prompt).setup().get();
        share.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // No remote config value is set here, so the share goes through the chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.isFinishing());
        // onCreate set "shareAppShown", so the prompt is not due again.
        assertFalse(ShareAppActivity.meetsConditions(app));

        shadowOf(activity).clickMenuItem(R.id.share);
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.tormetia.EasyMessage"));
    }

    @Test
    public void sharePromptStaysClosedWhenPurchased() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("launchCount", 2).putBoolean(MainActivity.PREF_LICENSE_PURCHASED, true).commit();
        start();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No activity is started at all: the purchase blocks the prompt, and setUp already
        // answered the battery request.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secondStartAsksToIgnoreBatteryOptimizations() {
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        // With the stored 1, this start is the second one, the start that asks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("launchCount", 1).commit();
        start();

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.tormetia.EasyMessage", request.getDataString());
    }

    @Test
    public void ratingDialogShowsOnTheFourthStart() {
        // AppRate counts 3 launches, then offers it on every 2nd (setRemindLaunchTimes)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("shareAppShown", true).commit();
        start();
        start();
        start();
        // Three starts are not yet enough for the rating dialog.
        assertNull(ShadowDialog.getLatestDialog());
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerComesFromTheConfiguredNetwork() throws Exception {
        // With no config, no banner is added.
        assertEquals(0, ((FrameLayout) start().findViewById(R.id.adContainerView)).getChildCount());

        remoteConfig("Ads_Source=admob\nAds_UnitID=unit\n");
        MainActivity activity = start();
        assertTrue(((FrameLayout) activity.findViewById(R.id.adContainerView)).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adLayout).getVisibility());

        remoteConfig("Ads_Source=applovin\nAds_MaxUnitID=unit\n");
        activity = start();
        assertTrue(((FrameLayout) activity.findViewById(R.id.adContainerView)).getChildAt(0) instanceof MaxAdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adLayout).getVisibility());
    }

    @Test
    public void removeAdsIsOfferedAndTheCanceledFlowBuysNothing() throws Exception {
        // Both flags turn on the remove-ads offers: the menu item and the X button on the banner.
        remoteConfig("Ads_Source=admob\nAds_UnitID=unit\nAds_ShowRemoveAdsMenuItem=true\nAds_ShowRemoveAdsXButton=true\n");
        MainActivity activity = start();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.removeAds).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonRemoveAds).getVisibility());

        activity.findViewById(R.id.buttonRemoveAds).performClick();
        // The billing flow ends with USER_CANCELED through a posted callback, which running the
        // looper delivers.
        ShadowLooper.idleMainLooper();
        // The default is true, so the assertion passes only if the canceled flow stored false, and
        // the banner stays.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(MainActivity.PREF_LICENSE_PURCHASED, true));
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.adContainerView)).getChildCount());
    }

    @Test
    public void heldPurchaseRemovesAdsAndIsAcknowledged() throws Exception {
        Purchase purchase = new Purchase("token");
        // The purchase is held before the start, so the query at start finds it.
        BillingClient.PURCHASES.add(purchase);
        remoteConfig("Ads_Source=admob\nAds_UnitID=unit\n");
        MainActivity activity = start();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(MainActivity.PREF_LICENSE_PURCHASED, false));
        // The purchase counts as acknowledged only after acknowledgePurchase was called with its
        // token.
        assertTrue(purchase.isAcknowledged());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.adContainerView)).getChildCount());
        // With the license held, no banner is added and the ad area is hidden, even though a
        // network is configured.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adLayout).getVisibility());
    }
}
