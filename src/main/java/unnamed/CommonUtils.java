/*
 * Forwards each call unchanged to the DeviceUtils method it names, so callers using these names
 * get exactly that method's result and behaviour.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

/** DeviceUtils helpers under the names the Ludo countdown screen uses. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * The first URL is passed first, in the same order DeviceUtils receives it.
     */
    public static String avatarUrl(String v1Url, String url) {
        return DeviceUtils.pickPictureUrl(v1Url, url);
    }

    public static boolean canShowScreen(Activity activity) {
        return DeviceUtils.isActivityAlive(activity);
    }

    public static void restartApp(Activity activity, Bundle extras) {
        DeviceUtils.restartApp(activity, extras);
    }
}
