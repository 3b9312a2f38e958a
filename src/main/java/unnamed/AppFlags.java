package unnamed;

/**
 * App-wide switches of the start flow. isTournamentLobbyHome: the tournament lobby, rather than the
 * dashboard, is the home screen opened after onboarding; the dashboard is the home unless set.
 */
public final class AppFlags {
    public static boolean isTournamentLobbyHome = false;

    private AppFlags() {
    }
}
