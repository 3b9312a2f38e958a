package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Small helpers of the Kotlin screens: server clock, string fallback, colours, input length, window. */
public final class AppUtils {
    private AppUtils() {
    }

    /** The server-adjusted clock in milliseconds (TimeUtils.now). */
    public static long getServerTime() {
        return TimeUtils.now();
    }

    /** value, or fallback when value is null or empty. */
    public static String ifNullOrEmpty(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Limits editText to maxLength characters, keeping its other input filters; 0 or less (no
     * limit in the app config) leaves it unlimited.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter f : editText.getFilters()) {
            if (!(f instanceof InputFilter.LengthFilter)) {
                filters.add(f);
            }
        }
        if (maxLength > 0) filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /** Keeps the screen on (game screens) or lets it sleep (lobby screens): TimeUtils.applyScreenSettings. */
    public static void setupWindow(Activity activity, boolean keepScreenOn) {
        TimeUtils.applyScreenSettings(activity, keepScreenOn);
    }
}
