package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for AdMob's interstitial ad (com.google.android.gms.ads.interstitial.InterstitialAd),
 * which is not served here. No ad is ever available: load always reports "no fill" to the
 * callback, so there is never an ad to show.
 */
public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad available"));
    }

    public abstract void show(Activity activity);
}
