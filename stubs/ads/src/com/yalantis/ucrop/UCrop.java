package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for uCrop (com.yalantis.ucrop.UCrop, an image-cropping screen), which is not served
 * here. It holds only what the app calls: start() opens the stand-in crop screen (UCropActivity)
 * for a result, which crops the middle of the picture to the aspect ratio and size asked for, with
 * no user interaction, and hands back the cropped file (getOutput) under REQUEST_CROP.
 */
public class UCrop {
    /** The request code a crop result comes back under. */
    public static final int REQUEST_CROP = 69;
    /** The result code of a crop that failed. */
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Intent options = new Intent();

    private UCrop(Uri source, Uri destination) {
        options.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    /** A crop of the source picture, to be written to the destination. */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        options.putExtra(EXTRA_ASPECT_RATIO_X, x).putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        options.putExtra(EXTRA_MAX_SIZE_X, width).putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /** Opens the crop screen; its result comes back to the activity's onActivityResult. */
    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(options).setClass(activity, UCropActivity.class), REQUEST_CROP);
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
