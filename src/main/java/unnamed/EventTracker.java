/*
 * Exposes the analytics singleton and its client under other method and field names. Each alias
 * field copies an inherited value, which is already in place when these initialisers run because
 * the superclass is initialised first.
 */
package unnamed;

import android.content.Context;

/** The app's analytics (AnalyticsManager) under the names the winner and onboarding screens use. */
public class EventTracker extends AnalyticsManager {
    private static final EventTracker INSTANCE = new EventTracker();

    public final String referralSuccessfullEvent = referralRedeemedEvent;
    public final String scoreShareEvent = shareEvent;
    public final String lobbyClickWithShareCodeEvent = lobbyClickShareCodeEvent;
    public final String winnerScreenWithShareCodeEvent = winnerScreenShareCodeEvent;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public Client getEventManager(Context context) {
        return getClient(context);
    }

    public Client tracker(Context context) {
        return getClient(context);
    }
}
