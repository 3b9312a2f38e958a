/*
 * Forwards debug and warning messages unchanged to Android's Log under the caller's tag.
 */
package unnamed;

import android.util.Log;

/** Debug and warning log lines. */
public final class LogUtils {
    private LogUtils() {
    }

    public static void debugLog(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debugWarn(String tag, String message) {
        Log.w(tag, message);
    }
}
