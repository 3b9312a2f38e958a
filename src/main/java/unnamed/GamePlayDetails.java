package unnamed;

/**
 * Where a game is played: the game's name, its gameplay socket URL and the server's routing hints
 * ng_idx (-1 = none) and ng_ipx. Tournaments (ClassicTournament, and GameInfo's MttTournament), the
 * game-started reply and a rejoin's gameplay server (GamePlayServerInfo) carry these.
 */
public interface GamePlayDetails {
    String getGameName();

    String getGamePlaySocketUrl();

    int getNg_idx();

    String getNg_ipx();
}
