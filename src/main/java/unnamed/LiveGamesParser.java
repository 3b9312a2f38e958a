/*
 * Turns a JSON array into LiveGame objects, dropping bad entries instead of failing. Null or any
 * non-array input gives an empty list. Non-object elements are skipped, and so are objects whose
 * gameName GameManager.parse maps to null.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import in.cyritro.core.utils.Constants;

/**
 * Reads the server's live games ([{"gameName": "LUDO", "title", "iconUrl"}, ...]) into LiveGames,
 * skipping entries whose game this app does not have.
 */
public final class LiveGamesParser {
    private LiveGamesParser() {
    }

    public static List<LiveGame> transformJsonToLiveGames(JsonElement json) {
        List<LiveGame> games = new ArrayList<>();
        if (json == null || !json.isJsonArray()) return games;
        JsonArray array = json.getAsJsonArray();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            JsonObject item = element.getAsJsonObject();
            Constants.GAME_NAME game = GameManager.parse(string(item, "gameName"));
            if (game != null) {
                games.add(new LiveGame(game, string(item, "title"), string(item, "iconUrl")));
            }
        }
        return games;
    }

    private static String string(JsonObject item, String key) {
        // A missing key or a value that is an object, array or JSON null yields null; a number or
        // boolean comes back as its text.
        JsonElement value = item.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
