// Stand-in for the AdMob SDK, which no registry here serves: it shows no ad and calls no server.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
