package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Checks of the app's configuration made by the dashboard: whether round-start alerts can be set
 * up (the system lets the app post notifications) and whether the news ticker is hidden.
 */
public final class AppConfigChecker {
    public static final AppConfigChecker INSTANCE = new AppConfigChecker();

    /** Hides the dashboard's news ticker (no TICKER request is made while set). */
    public volatile boolean tickerHidden;

    private AppConfigChecker() {
    }

    /** True when the system allows this app's notifications, which round-start alerts need. */
    public boolean isEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean isTickerHidden() {
        return tickerHidden;
    }
}
