package unnamed;

/** Names of the analytics events sent on tournament registration (AnalyticsManager.trackEvent). */
public final class AnalyticsEventNames {
    public static final String TOURNAMENT_REGISTERED = "Tournament Registered";
    public static final String TOURNAMENT_JOINED = "Tournament Joined";

    private AnalyticsEventNames() {
    }
}
