/*
 * Main screen where the user types a phone number on an on-screen keypad or pastes one from the
 * clipboard, then opens it in WhatsApp through the Utils helpers. It also runs Play Billing for
 * one in-app product, "remove_ads", and shows a banner from AdMob or AppLovin MAX, picked by
 * Firebase Remote Config strings. Ownership is stored in default SharedPreferences under
 * PREF_LICENSE_PURCHASED. setPurchased writes it and then calls startAdsIfNeeded, which uses
 * shouldShowAds to create, swap or tear down the banner. onStart counts launches, refreshes the
 * UI, queues ad setup until after layout, and picks one prompt: battery optimization, the share
 * screen or the rate dialog.
 */
package com.tormetia.EasyMessage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.StoreType;

import java.util.List;

/**
 * The activity is its own billing connection, purchase and acknowledgement listener, so every
 * billingClient callback comes back into the methods below.
 */
public class MainActivity extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private TextView textViewPlaceholder;
    private TextView textViewPhoneNumber;
    private TextView textViewError;
    private Button button;
    /**
     * Set by updateUI only while the number field is empty; it holds the E.164 number read from
     * the clipboard at the last refresh, or null if there was none, and onButtonClick pastes
     * exactly this value.
     */
    private String e164PasteNumber;

    private FrameLayout adContainerView;
    private AdView admobView;
    /**
     * MAX banner; admobView is the AdMob one. After each startAdsIfNeeded call, at most one of the
     * two is non-null, matching the configured source.
     */
    private MaxAdView adView;
    private BillingClient billingClient;
    /**
     * Stays null until the "remove_ads" product query succeeds; while it is null the Remove Ads
     * menu item stays hidden.
     */
    private ProductDetails productDetails;
    private View adLayout;
    private View buttonRemoveAds;

    /**
     * Shared preference key for the persisted ownership flag, read by getPurchased and written by
     * setPurchased.
     */
    public static final String PREF_LICENSE_PURCHASED = "purchased";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        adLayout = findViewById(R.id.adLayout);
        adContainerView = findViewById(R.id.adContainerView);

        buttonRemoveAds = findViewById(R.id.buttonRemoveAds);

        // hide until we know it's necessary
        adLayout.setVisibility(View.INVISIBLE);
        // The X button appears only after product details have loaded and the Remote Config flag
        // allows it; GONE removes it from layout, while adLayout stays INVISIBLE so its space is
        // kept and its width can be measured.
        buttonRemoveAds.setVisibility(View.GONE);

        // initialize both Admob and Applovin - we don't know which one we'll use because of Firebase Remote Config
        if (shouldShowAds()) {
            // The SDKs are initialized only when ads look needed, judged from the Remote Config
            // values already active and the stored ownership flag; the completion callbacks are
            // empty, so nothing waits on them.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // The mediation provider is set on the SDK instance before initializeSdk is called.
            AppLovinSdk.getInstance(this).setMediationProvider( "max" );
            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                }
            });
        }


        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

        // setup play billing
        billingClient = BillingClient.newBuilder(this).setListener(MainActivity.this).enablePendingPurchases().build();
        // Connecting is asynchronous: onBillingSetupFinished on this activity runs once the
        // connection result is known, and purchase updates go to onPurchasesUpdated because the
        // listener was set when the client was built.
        billingClient.startConnection(MainActivity.this);

        // hide labels and app title from toolbar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // A null title leaves the toolbar without the app name.
            supportActionBar.setTitle(null);
        }

        // find views
        textViewPlaceholder = findViewById(R.id.textViewPlaceholder);
        textViewPhoneNumber = findViewById(R.id.textViewPhoneNumber);
        textViewError = findViewById(R.id.textViewError);
        button = findViewById(R.id.button);

        // long press for deleting whole phone number
        findViewById(R.id.buttonDelete).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Clearing the field and refreshing switches the main button back to paste mode
                // and reads the clipboard again.
                textViewPhoneNumber.setText(null);
                updateUI();
                return true;
            }
        });

        // monitor() records this launch for the rating library; the dialog itself is only
        // requested later, from onStart, through showRateDialogIfMeetsConditions, with install
        // days 0, launch times 3 and remind values of 2.
        AppRate.with(this)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setInstallDays((byte) 0)
                .setLaunchTimes((byte) 3)
                .setRemindInterval((byte) 2)
                .setRemindLaunchTimes((byte) 2)
                .setShowLaterButton(true)
                .setDebug(false)
                .monitor();


        // MainService's notification can start this activity with a "phoneNumber" extra; the raw
        // number fills the field here, and the updateUI call in onStart then formats it.
        String phoneNumber = getIntent().getStringExtra("phoneNumber");
        if (!TextUtils.isEmpty(phoneNumber)) {
            textViewPhoneNumber.setText(phoneNumber);
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Billing callbacks can arrive while the activity is finishing; returning early avoids
        // starting queries and touching views then.
        if (isFinishing()) {
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready.
            // The billing code handles only in-app purchases
            QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                            ImmutableList.of(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId("remove_ads")
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build())).build();
            // The result touches a field, the options menu and a view, so the work is moved to the
            // UI thread with runOnUiThread.
            billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> productDetailsList) {
                            
                            // check billingResult
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The query lists only the "remove_ads" id, so the first
                                        // entry is taken as that product.
                                        productDetails = productDetailsList.get(0);

                                        // update visibility of menu item
                                        invalidateOptionsMenu();

                                        // The X button is shown only when the Remote Config flag
                                        // Ads_ShowRemoveAdsXButton is true.
                                        if (FirebaseRemoteConfig.getInstance().getBoolean("Ads_ShowRemoveAdsXButton")) {
                                            buttonRemoveAds.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    });


            // Ownership is checked again on each successful connection by passing the stored
            // purchases through onPurchasesUpdated: an empty OK list sets the flag to false, and a
            // purchased item sets it to true.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            onPurchasesUpdated(billingResult, purchases);
                        }
                    });
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // A launchBillingFlow result of ITEM_ALREADY_OWNED counts as ownership even without a
        // purchase list.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            setPurchased(true);

        } else if (responseCode == BillingClient.BillingResponseCode.OK) {
            // An OK result with no purchases, as from the check on connection when nothing is
            // owned, clears the flag and brings ads back.
            if (purchases == null || purchases.isEmpty()) {
                setPurchased(false);

            } else {
                // A list made only of purchases that are not yet in the PURCHASED state calls
                // setPurchased with neither value, and other response codes, such as a user
                // cancel, change nothing.
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        setPurchased(true);

                        // Only unacknowledged purchases are acknowledged; the response goes to
                        // onAcknowledgePurchaseResponse on this activity.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    /**
     * apply() writes the value to memory at once, so the shouldShowAds call inside
     * startAdsIfNeeded already sees it; the ad work runs on the UI thread because this method is
     * called from billing callbacks.
     */
    private void setPurchased(boolean purchased) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean(PREF_LICENSE_PURCHASED, purchased)
                .apply();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAdsIfNeeded();
            }
        });
    }

    private boolean getPurchased() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_LICENSE_PURCHASED, false);
    }

    /**
     * Returns the unit id for the configured source, matched case-insensitively, so "AdMob" reads
     * Ads_UnitID; any other source value gives "", which makes shouldShowAds false.
     */
    private String getAdUnitId() {
        if (getAdSource().equalsIgnoreCase("admob")) {
            return FirebaseRemoteConfig.getInstance().getString("Ads_UnitID");
        } else if (getAdSource().equalsIgnoreCase("applovin")) {
            return FirebaseRemoteConfig.getInstance().getString("Ads_MaxUnitID");
        } else {
            return "";
        }
    }

    private String getAdSource() {
        return FirebaseRemoteConfig.getInstance().getString("Ads_Source");
    }

    /**
     * Ads run only when the product is not owned and Remote Config supplies both a known source
     * and a non-empty unit id for it.
     */
    private boolean shouldShowAds() {
        return !getPurchased() && !getAdUnitId().isEmpty() && !getAdSource().isEmpty();
    }

    /**
     * Called from onStart after layout and from setPurchased. A banner that already exists for the
     * current source is kept rather than reloaded, so repeated calls only update the menu.
     */
    private void startAdsIfNeeded() {
        // remove ads if purchased
        if (!shouldShowAds()) {
            // Hide first and then destroy whichever banner exists, so a purchase or config change
            // removes ads at once.
            adLayout.setVisibility(View.INVISIBLE);

            if (adView != null) {
                adContainerView.removeAllViews();
                SpecialsBridge.maxAdViewDestroy(adView);
                adView = null;
            }

            if (admobView != null) {
                adContainerView.removeAllViews();
                admobView.destroy();
                admobView = null;
            }

            return;
        }

        // show ads from the configured source
        if (getAdSource().equalsIgnoreCase("admob")) {
            // Switching from MAX to AdMob destroys the MAX banner before the AdMob one is built.
            if (adView != null) {
                adContainerView.removeView(adView);
                SpecialsBridge.maxAdViewDestroy(adView);
                adView = null;
            }

            // The AdMob banner is built and loaded once, sized from the container width that
            // getAdSize measures.
            if (admobView == null) {
                admobView = new AdView(this);
                admobView.setAdUnitId(getAdUnitId());
                admobView.setAdSize(getAdSize());
                admobView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Ownership is checked again here because a purchase can finish while the
                        // ad is still loading.
                        if (shouldShowAds()) {
                            adLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adLayout.setVisibility(View.INVISIBLE);
                    }
                });
                // Clearing the container keeps the new banner as its only child.
                adContainerView.removeAllViews();
                adContainerView.addView(admobView);
                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                admobView.loadAd(adRequest);
            }

        } else if (getAdSource().equalsIgnoreCase("applovin")) {

            // Switching from AdMob to MAX destroys the AdMob banner first.
            if (admobView != null) {
                adContainerView.removeView(admobView);
                admobView.destroy();
                admobView = null;
            }

            // The MAX banner is built once, and the layout stays hidden until onAdLoaded confirms
            // ads are still wanted.
            if (adView == null) {
                adView = new MaxAdView(getAdUnitId(), this);
                adView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdExpanded(final MaxAd ad) {
                    }

                    @Override
                    public void onAdCollapsed(final MaxAd ad) {
                    }

                    @Override
                    public void onAdLoaded(final MaxAd ad)
                    {
                        if (shouldShowAds()) {
                            adLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdDisplayed(final MaxAd ad)
                    {
                    }

                    @Override
                    public void onAdHidden(final MaxAd ad)
                    {
                    }

                    @Override
                    public void onAdClicked(final MaxAd ad)
                    {
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error)
                    {
                        adLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
                    {
                    }
                });

                // full width, adaptive banner height
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The adaptive banner height is given in dp and converted to pixels for the layout
                // params, while the width fills the container.
                int heightPx = AppLovinSdkUtils.dpToPx( this, MaxAdFormat.BANNER.getAdaptiveSize(this).getHeight() );

                adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

                adView.setExtraParameter("adaptive_banner", "true" );
                adView.setLocalExtraParameter("adaptive_banner_width", 400);

                adContainerView.removeAllViews();
                adContainerView.addView(adView);
                adView.loadAd();
            }
        }

        // Refresh the menu so the Remove Ads item follows the new shouldShowAds result.
        invalidateOptionsMenu();
    }

    /**
     * Converts the container width to dp for an adaptive AdMob size: for example, 1080 px at
     * density 2.625 gives (int) 411.43 = 411 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            // A width of 0 means the container has not been laid out yet, so the full display
            // width in pixels is used instead.
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Called from the layout's button and from the menu with a null view. The result comes back
     * through onPurchasesUpdated, which stores ownership and removes the banner.
     */
    public void onRemoveAdsClick(View view) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The background option is removed when battery optimization is already ignored or when
        // Utils reports background copying is not possible.
        if (Utils.isIgnoringBatteryOptimizations(this) || !Utils.canCopyInBackground()) {
            menu.removeItem(R.id.allowBackground);
        }

        MenuItem menuItem = menu.findItem(R.id.removeAds);
        if (menuItem != null) {
            // The Remove Ads item shows only when the Remote Config flag is on, ads would be shown
            // and product details have loaded.
            if (FirebaseRemoteConfig.getInstance().getBoolean("Ads_ShowRemoveAdsMenuItem")) {
                menuItem.setVisible(shouldShowAds() && productDetails != null);
            } else {
                menuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.removeAds:
                onRemoveAdsClick(null);
                return true;

            case R.id.settings: {
                // Settings opens through the same logging start helper used for every activity
                // launch here.
                safedkStartActivity(this, new Intent(this, SettingsActivity.class));
                return true;
            }

            case R.id.share:
                // Sharing is logged to Analytics, and the Remote Config flag decides whether Utils
                // offers only WhatsApp as the target.
                FirebaseAnalytics.getInstance(this).logEvent("Share_App_Share", null);
                Utils.shareApp(this, FirebaseRemoteConfig.getInstance().getBoolean("App_ShareOnlyOnWhatsApp"));
                return true;

            case R.id.allowBackground:
                Utils.askIfNeededToIgnoreBatteryOptimizations(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus often comes back after the user copied something elsewhere, so the clipboard is
        // checked again.
        if (hasFocus) {
            // focus back
            updateUI();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetching is asynchronous, so the code below still uses the values activated on an
        // earlier fetch.
        remoteConfig.fetchAndActivate();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Counts every onStart, including returns from background: the first start stores 1, the
        // next stores 2.
        long launchCount = prefs.getLong("launchCount", 0)  + 1;
        prefs.edit().putLong("launchCount", launchCount).apply();

        Utils.startCopyPasteService(this);

        updateUI();

        // Posting to the view queue delays ad setup until after layout, so getAdSize can read the
        // container's real width.
        adLayout.post(new Runnable() {
            @Override
            public void run() {
                startAdsIfNeeded();
            }
        });

        // battery optimizations only on 2nd and 5th launch
        if ((launchCount == 2 || launchCount == 5) && !Utils.isIgnoringBatteryOptimizations(this)) {
            // At most one prompt per start: the battery request on the 2nd or 5th start if still
            // needed, otherwise the share screen if its conditions hold and nothing was bought,
            // otherwise the rate dialog if the library's conditions hold.
            Utils.askIfNeededToIgnoreBatteryOptimizations(this);

        } else {
            if (ShareAppActivity.meetsConditions(this) && !getPurchased()) {
                safedkStartActivity(this, new Intent(this, ShareAppActivity.class));

            } else {
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        }
    }

    @Override
    protected void onPause() {
        if (admobView != null) {
            // Only the AdMob banner is paused and resumed with the activity.
            admobView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (admobView != null) {
            admobView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Both banners are released so neither keeps its view past the activity.
        if (admobView != null) {
            admobView.destroy();
            admobView = null;
        }

        if (adView != null) {
            SpecialsBridge.maxAdViewDestroy(adView);
            adView = null;
        }

        super.onDestroy();
    }

    /**
     * Sets the main button's mode from the field: empty means Paste, enabled only if the clipboard
     * holds a number Utils can turn into E.164; non-empty means Open in WhatsApp.
     */
    private void updateUI() {
        String phone = textViewPhoneNumber.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            textViewPlaceholder.setVisibility(View.VISIBLE);
            button.setText(R.string.paste);

            e164PasteNumber = Utils.e164PhoneNumberFromClipboard(this);
            button.setEnabled(e164PasteNumber != null);

        } else {
            textViewPlaceholder.setVisibility(View.INVISIBLE);
            button.setText(R.string.open_in_whatsapp);
            button.setEnabled(true);

            // update phone number if necessary
            String number = Utils.formattedPhoneNumber(this, phone);
            if (!TextUtils.isEmpty(number)) {
                textViewPhoneNumber.setText(number);
            }
        }

        // The error label is hidden on every refresh, so a failed open stays visible only until
        // the next key, delete or focus change.
        textViewError.setVisibility(View.INVISIBLE);
    }

    /**
     * The same button pastes or opens depending on whether the field is empty, matching the label
     * updateUI set.
     */
    public void onButtonClick(View view) {
        String phone = textViewPhoneNumber.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            // Pastes the number cached at the last refresh; updateUI then formats it and switches
            // the button to open mode.
            textViewPhoneNumber.setText(e164PasteNumber);
            updateUI();

        } else {
            Intent intent = Utils.getOpenWhatsAppIntent(this, phone);

            if (intent != null) {
                // Opening needs both a resolving activity for the intent and Utils.hasWhatsApp;
                // otherwise a not-installed message is shown.
                if (intent.resolveActivity(getPackageManager()) != null && Utils.hasWhatsApp(this)) {
                    FirebaseAnalytics.getInstance(this).logEvent("Open_WhatsApp_Open", null);
                    safedkStartActivity(this, intent);
                    // After a successful launch the field is cleared, so the screen returns to
                    // paste mode.
                    textViewPhoneNumber.setText(null);
                    updateUI();

                } else {
                    FirebaseAnalytics.getInstance(this).logEvent("Open_WhatsApp_Not_Installed", null);
                    Utils.showWhatsAppNotInstalledMessage(this, null);
                }

            } else {
                // A null intent from Utils means the number could not be used, so the error label
                // is shown.
                textViewError.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onKeyClick(View view) {
        // Each keypad button's own label is the character appended, so "5" pressed after "+1 55"
        // gives "+1 555".
        String phone = textViewPhoneNumber.getText().toString() + ((Button)view).getText();
        textViewPhoneNumber.setText(phone);
        updateUI();
    }

    public void onDeleteClick(View view) {
        String phone = textViewPhoneNumber.getText().toString();

        if (!TextUtils.isEmpty(phone)) {
            // Removes the last character of the displayed, possibly formatted, text; an empty
            // field is left as it is.
            phone = phone.substring(0, phone.length()-1);
            textViewPhoneNumber.setText(phone);
            updateUI();
        }
    }

    /**
     * Logs a debug line, then starts the activity; a null intent is skipped without error.
     */
    public static void safedkStartActivity(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/tormetia/EasyMessage/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
