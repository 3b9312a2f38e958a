package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (com.google.android.gms.ads.AdRequest), which is not served
 * here: a request with no options.
 */
public final class AdRequest {
    /** AdMob's error code for "the request succeeded but no ad was returned". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
