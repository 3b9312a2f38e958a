package unnamed;

import in.cyritro.core.utils.Constants;

/** One game the server offers now (Gson model): its name, title and icon. */
public class LiveGame {
    private Constants.GAME_NAME gameName;
    private String title;
    private String iconUrl;

    public LiveGame() {
    }

    public LiveGame(Constants.GAME_NAME gameName, String title, String iconUrl) {
        this.gameName = gameName;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public Constants.GAME_NAME getGameName() { return gameName; }

    public String getTitle() { return title; }

    public String getIconUrl() { return iconUrl; }
}
