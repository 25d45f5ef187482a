// Stand-in for the AdMob SDK, which no registry here serves: it shows no ad and calls no server.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, unlike AdMob.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
