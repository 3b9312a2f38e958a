package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * The app's calls that want their answer in hand (run inside Single.create / fromCallable, off the
 * main thread): each sends its request on the lobby socket and waits for the reply, which it hands
 * on as a JsonObject ({"success", "data": {...}} or {"success": false, "error"}).
 * Requests: GET_TABLE_STATUS {"gameName", "tbid"} (the current table, when a join failed; the
 * reply's data.rpi holds the round result), GET_MTT_USER_PROGRESS {"gameName"} (data.rejoinInfo)
 * and GET_REFERRAL_CARDS {} (the lobby's banners).
 */
public final class GameApi {
    private static final long TIMEOUT_MS = 15_000;

    private GameApi() {
    }

    /** The current table's status for the game; a failed request is the emitter's error. */
    public static void fetchTableStatus(String gameName, SingleEmitter<? super JsonObject> emitter) {
        try {
            JSONObject payload = new JSONObject().put("gameName", gameName);
            String tableId = GameManager.getInstance().tableId;
            if (tableId != null) payload.put("tbid", tableId);
            emitter.onSuccess(call(payload, "GET_TABLE_STATUS"));
        } catch (IOException | JSONException e) {
            emitter.tryOnError(e);
        }
    }

    /** Same as fetchTableStatus. */
    public static void fetchState(String gameName, SingleEmitter<? super JsonObject> emitter) {
        fetchTableStatus(gameName, emitter);
    }

    /** The user's progress in the multi-table tournament of the game (whether and where to rejoin). */
    public static void fetchMttUserProgress(String gameName, SingleEmitter<? super JsonObject> emitter) {
        try {
            emitter.onSuccess(call(new JSONObject().put("gameName", gameName), "GET_MTT_USER_PROGRESS"));
        } catch (IOException | JSONException e) {
            emitter.tryOnError(e);
        }
    }

    /** The lobby's referral banner cards. */
    public static JsonObject fetchReferralCards() throws IOException {
        return call(new JSONObject(), "GET_REFERRAL_CARDS");
    }

    private static JsonObject call(JSONObject payload, String requestName) throws IOException {
        JSONObject reply = GameManager.getInstance().socket.request(payload, requestName, TIMEOUT_MS);
        return JsonParser.parseString(reply.toString()).getAsJsonObject();
    }
}
