package unnamed;

/**
 * Where a game is played (Gson model): the game's name, its gameplay socket URL and the server's
 * routing hints ng_idx (-1 = none) and ng_ipx. Tournaments and the game-started reply carry these.
 */
public class GamePlayDetails {
    private String gameName;
    private String gamePlaySocketUrl;
    private int ng_idx = -1;
    private String ng_ipx;

    public String getGameName() { return gameName; }

    public String getGamePlaySocketUrl() { return gamePlaySocketUrl; }

    public int getNg_idx() { return ng_idx; }

    public String getNg_ipx() { return ng_ipx; }

    protected void setGamePlayDetails(String gameName, String gamePlaySocketUrl, int ngIdx, String ngIpx) {
        this.gameName = gameName;
        this.gamePlaySocketUrl = gamePlaySocketUrl;
        this.ng_idx = ngIdx;
        this.ng_ipx = ngIpx;
    }
}
