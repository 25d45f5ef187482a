// Stand-in for the AdMob SDK, which no registry here serves: it shows no ad and calls no server.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
