package unnamed;

/** Switches of optional UI features. bonusIconEnabled: bonus coins are shown with their icon. */
public final class FeatureFlags {
    public static volatile boolean bonusIconEnabled = true;

    private FeatureFlags() {
    }

    public static boolean isBonusIconEnabled() {
        return bonusIconEnabled;
    }
}
