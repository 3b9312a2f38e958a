package unnamed;

import android.content.Context;
import android.content.Intent;

/** Same as GameManager.getGamePlayIntent. */
public final class NavigationUtils {
    private NavigationUtils() {
    }

    public static Intent e(Context context, String gameName) {
        return GameManager.getGamePlayIntent(context, gameName);
    }
}
