package unnamed;

import android.util.Log;

/** Debug traces with a tag (the system log's debug and error levels). */
public final class DebugLog2 {
    private DebugLog2() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
