// Stand-in for the AppLovin MAX SDK, which is an ad service: it shows no ad and calls no server.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A size in dp. */
    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * No getWidth here, unlike the SDK's Size.
         */
        public int getHeight() {
            return height;
        }
    }
}
