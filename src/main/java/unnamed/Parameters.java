package unnamed;

/** Names of request fields and intent extras shared by the onboarding screens. */
public final class Parameters {
    /** The new name the server accepted (reply field, also the event property). */
    public static final String UpdatedName = "updatedName";
    /** Whether onboarding continues to the free-to-gold step (intent extra and request field). */
    public static final String isFreeToGold = "isFreeToGold";
    /** The onboarding steps done so far (request field). */
    public static final String onboardingParam = "onboardingParam";

    private Parameters() {
    }
}
