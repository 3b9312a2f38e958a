package unnamed;

/** The user's app settings as the notification receiver reads them (stored in UserSession2). */
public final class AppSettings {
    public static final AppSettings instance = new AppSettings();

    private AppSettings() {
    }

    /** Whether the user allows the app's local notifications (settings screen switch). */
    public boolean isNotificationEnabled() {
        return UserSession2.instance.isNotificationEnabled();
    }
}
