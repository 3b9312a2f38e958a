package unnamed;

import org.json.JSONObject;

/** The gameplay server of a rejoin (rejoinInfo.gameplayServer): a GamePlayDetails read from JSON. */
public class GamePlayServerInfo extends GamePlayDetails {
    public static GamePlayServerInfo fromJson(JSONObject json) {
        GamePlayServerInfo info = new GamePlayServerInfo();
        info.setGamePlayDetails(json.optString("gameName", null), json.optString("gamePlaySocketUrl", null),
                json.optInt("ng_idx", -1), json.optString("ng_ipx", null));
        return info;
    }
}
