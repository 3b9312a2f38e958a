package in.cyritro.core;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * One screen's full-screen (interstitial) ad from AdMob: an ad is loaded as soon as the screen
 * makes this, and showInterstitialAd shows it when one has loaded, then loads the next. When no
 * ad is available nothing is shown.
 */
public class MyInterAd {
    private static final String TAG = "MyInterAd";

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAd loadedAd;
    private boolean loading;

    public MyInterAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        load();
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                loading = false;
                loadedAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loading = false;
                loadedAd = null;
                Log.d(TAG, "no interstitial: " + loadAdError.getMessage());
            }
        });
    }

    /** Shows the loaded ad, if there is one, and starts loading the next. */
    public void showInterstitialAd() {
        InterstitialAd ad = loadedAd;
        loadedAd = null;
        if (ad != null && !activity.isFinishing()) {
            ad.show(activity);
        }
        load();
    }
}
