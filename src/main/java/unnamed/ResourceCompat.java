package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colour, drawable and text helpers over ContextCompat. color = getColor, drawable =
 * getDrawable. UiUtils is the same under other names.
 */
public class ResourceCompat {
    protected ResourceCompat() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int color(Context context, int colorRes) {
        return getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static Drawable drawable(Context context, int drawableRes) {
        return getDrawable(context, drawableRes);
    }

    /** Tints the drawable (e.g. a progress bar's) with the colour; null is ignored. */
    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
    }

    /** The text, or the string resource when the text is null or empty. */
    public static String stringOr(String text, int fallbackRes, Context context) {
        return text == null || text.isEmpty() ? context.getString(fallbackRes) : text;
    }
}
