package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The app's clock (milliseconds since the epoch; now, currentTime, getCurrentTime,
 * currentTimeMillis and getServerTime are one clock) and the keep-screen-on switch that game
 * screens turn on and lobby screens turn off (applyScreenSettings and its other names).
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return now();
    }

    public static long getCurrentTime() {
        return now();
    }

    public static long currentTimeMillis() {
        return now();
    }

    public static long getServerTime() {
        return now();
    }

    /** Keeps the screen on while the activity shows (true) or lets it sleep again (false). */
    public static void applyScreenSettings(Activity activity, boolean keepScreenOn) {
        if (activity == null || activity.getWindow() == null) return;
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void applyScreenFlags(Activity activity, boolean keepScreenOn) {
        applyScreenSettings(activity, keepScreenOn);
    }

    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        applyScreenSettings(activity, keepScreenOn);
    }

    public static void setScreenOn(Activity activity, boolean keepScreenOn) {
        applyScreenSettings(activity, keepScreenOn);
    }

    public static void sync(Activity activity, boolean keepScreenOn) {
        applyScreenSettings(activity, keepScreenOn);
    }
}
