package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Stand-in for the StartApp ads SDK (com.startapp.sdk.adsbase.StartAppAd), which is not served
 * here. It holds only what the app calls and shows no ad.
 */
public class StartAppAd {
    /** Would show an interstitial ad; the stand-in shows none. */
    public static void showAd(Context context) {
    }
}
