package unnamed;

/**
 * One game's entry of the game config (Gson model, fetched by GameConfigManager): gameplay timing
 * (config), the game's remote config, its onboarding flow and the lobby moment that starts it
 * (invokeFrom), the lobby's tournament filters and the onboarding theme. Tournaments and the
 * game-started reply are GameInfos too, for where their game is played (GamePlayDetails).
 */
public class GameInfo extends GamePlayServerInfo {
    private GameConfig config;
    private ShareConfig remoteConfig;
    private OnboardingFlow onBoardingConfig;
    private String invokeFrom;
    private TournamentFilters tournamentFilters;
    private GameTheme gameTheme;

    public GameConfig getConfig() { return config; }

    public ShareConfig getRemoteConfig() { return remoteConfig; }

    public OnboardingFlow getOnBoardingConfig() { return onBoardingConfig; }

    /** Cleared once the user has been through the onboarding. */
    public void setOnBoardingConfig(OnboardingFlow onBoardingConfig) { this.onBoardingConfig = onBoardingConfig; }

    public String getInvokeFrom() { return invokeFrom; }

    public TournamentFilters getTournamentFilters() { return tournamentFilters; }

    public GameTheme getGameTheme() { return gameTheme; }
}
