package in.cyritro.core.model;

/**
 * The steps of a new user's onboarding, in the names the server's onboarding config and the
 * saved step flags use.
 */
public enum OnboardingSteps {
    LANGUAGE_SELECTION,
    WALKTHROUGH,
    REFERRAL,
    INFO_GRAPHIC,
    FREE_TO_GOLD,
    TOURNAMENT_LOBBY,
    DASHBOARD
}
