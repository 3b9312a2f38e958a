package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob (Google Mobile Ads SDK, com.google.android.gms.ads), which is not served
 * here. It holds only what the app calls and serves no ads.
 */
public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to start: no ads are served. */
    public static void initialize(Context context) {
    }
}
