package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Stand-in for the StartApp ads SDK (com.startapp.sdk), which is not served here. It holds only
 * what the app calls and shows no ad.
 */
public final class StartAppAd {
    private StartAppAd() {
    }

    /** Shows no ad. */
    public static void showAd(Context context) {
    }
}
