package unnamed;

import org.json.JSONObject;

/**
 * Where a game is played, as data (Gson model, or read from JSON for a rejoin's
 * rejoinInfo.gameplayServer): the fields of GamePlayDetails.
 */
public class GamePlayServerInfo implements GamePlayDetails {
    private String gameName;
    private String gamePlaySocketUrl;
    private int ng_idx = -1;
    private String ng_ipx;

    public static GamePlayServerInfo fromJson(JSONObject json) {
        GamePlayServerInfo info = new GamePlayServerInfo();
        info.gameName = json.optString("gameName", null);
        info.gamePlaySocketUrl = json.optString("gamePlaySocketUrl", null);
        info.ng_idx = json.optInt("ng_idx", -1);
        info.ng_ipx = json.optString("ng_ipx", null);
        return info;
    }

    @Override
    public String getGameName() { return gameName; }

    @Override
    public String getGamePlaySocketUrl() { return gamePlaySocketUrl; }

    @Override
    public int getNg_idx() { return ng_idx; }

    @Override
    public String getNg_ipx() { return ng_ipx; }
}
