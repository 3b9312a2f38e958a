/*
 * Exposes ResourceCompat's drawable, color, tint and string-fallback helpers under Compat-style
 * names. Each method only forwards its arguments to the inherited helper. The private constructor
 * prevents instances.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The resource helpers of ResourceCompat under other names. */
public final class UiUtils extends ResourceCompat {
    private UiUtils() {
    }

    public static Drawable getDrawableCompat(Context context, int drawableRes) {
        return getDrawable(context, drawableRes);
    }

    public static int getColorCompat(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static void setTint(Drawable drawable, int color) {
        tint(drawable, color);
    }

    public static String getStringOrDefault(String text, int fallbackRes, Context context) {
        return stringOr(text, fallbackRes, context);
    }
}
