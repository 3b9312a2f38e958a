package unnamed;

/** Names of analytics events sent by the connectivity monitor (AnalyticsManager.trackEvent). */
public final class AnalyticsEvents {
    /** Network status with its latency sample ("LT"). */
    public static final String NETWORK_STATUS = "Network Status";

    private AnalyticsEvents() {
    }
}
