package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for uCrop (com.yalantis.ucrop.UCrop, an image-cropping screen), which is not served
 * here. It holds only what the app calls; there is no crop screen, so start() opens nothing and
 * no crop result ever comes back.
 */
public class UCrop {
    /** The request code a crop result comes back under. */
    public static final int REQUEST_CROP = 69;
    /** The result code of a crop that failed. */
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    private static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private UCrop() {
    }

    /** A crop of the source picture, to be written to the destination. */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop();
    }

    public UCrop withAspectRatio(float x, float y) {
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        return this;
    }

    /** Would open the crop screen for a result; the stand-in has none to open. */
    public void start(Activity activity) {
    }

    /** The cropped picture of a crop result, null when there is none. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** The error of a failed crop, null when there is none. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
