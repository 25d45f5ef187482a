// Stand-in for the AppLovin MAX SDK, which is an ad service: it shows no ad and calls no server.
// The banner is a plain amber placeholder; its size comes from the layout params it is given.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(0xFFFFE082);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setLocalExtraParameter(String key, Object value) {
    }

    /** Loaded when there is an ad unit id, else failed. */
    public void loadAd() {
        if (listener == null) {
            return;
        }
        // Calls back at once, inside loadAd, while the SDK reports the result later; any nonempty
        // id loads.
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onAdLoadFailed(adUnitId, new MaxError() {
            });
        } else {
            listener.onAdLoaded(new MaxAd() {
            });
        }
    }

    public void destroy() {
        listener = null;
    }
}
