package in.cyritro.core;

import android.graphics.Typeface;

/** The typeface for text the screens build in code. */
public final class TypefaceHelper {
    public static final Typeface defaultTypeface = Typeface.DEFAULT;

    private TypefaceHelper() {
    }
}
