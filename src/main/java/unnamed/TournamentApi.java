/*
 * Each request builds a JSON body of gameName plus id pairs and posts it to its path with
 * RequestFactory.post. The reply data is turned into the model class with ChallengeManager.gson. A
 * null result becomes an error of the returned Single. The fetch names only delegate to the get
 * methods.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Single;

/**
 * The details of one tournament, fetched over HTTP (RequestFactory): a classic tournament by its
 * ltid, a CG one by ltid and cgrid, a multi-table one by its mttid. fetchClassic, fetchCg and
 * fetchMtt are the same requests.
 */
public final class TournamentApi {
    public static final String TOURNAMENT_DETAILS = "/tournament-details";
    public static final String CG_TOURNAMENT_DETAILS = "/cg-tournament-details";
    public static final String MTT_TOURNAMENT_DETAILS = "/mtt-tournament-details";

    private TournamentApi() {
    }

    /**
     * Arguments alternate between key and value, and keys must be Strings. An odd trailing key is
     * dropped because the loop needs both i and i + 1.
     */
    private static JSONObject body(String gameName, Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            body.put("gameName", gameName);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Wrapped in an unchecked exception, since the callers declare no checked exceptions.
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private static <T> Single<T> fetch(String path, JSONObject body, Class<T> type) {
        // Throwing inside map makes the Single end in an error rather than emit null.
        return RequestFactory.post(path, body).map(data -> {
            T result = ChallengeManager.gson.fromJson(data.toString(), type);
            if (result == null) throw new RequestException(path);
            return result;
        });
    }

    /** The empty reply of a details request. */
    private static final class RequestException extends RequestFactory.RequestException {
        RequestException(String path) {
            super("no tournament in the reply to " + path);
        }
    }

    public static Single<ClassicTournament> getTournamentDetails(long ltid, String gameName) {
        return fetch(TOURNAMENT_DETAILS, body(gameName, "ltid", ltid), ClassicTournament.class);
    }

    public static Single<ClassicTournament> fetchClassic(long ltid, String gameName) {
        return getTournamentDetails(ltid, gameName);
    }

    public static Single<CgTournament> getCgTournamentDetails(long ltid, long cgrid, String gameName) {
        // The CG request sends both ids, ltid and cgrid, in one body.
        return fetch(CG_TOURNAMENT_DETAILS, body(gameName, "ltid", ltid, "cgrid", cgrid), CgTournament.class);
    }

    public static Single<CgTournament> fetchCg(long ltid, long cgrid, String gameName) {
        return getCgTournamentDetails(ltid, cgrid, gameName);
    }

    public static Single<MttTournament> getMttTournamentDetails(long mttid, String gameName) {
        return fetch(MTT_TOURNAMENT_DETAILS, body(gameName, "mttid", mttid), MttTournament.class);
    }

    public static Single<MttTournament> fetchMtt(long mttid, String gameName) {
        return getMttTournamentDetails(mttid, gameName);
    }
}
