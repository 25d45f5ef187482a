// Stand-in for the AdMob SDK, which no registry here serves: it shows no ad and calls no server.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
