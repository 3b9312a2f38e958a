package unnamed;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.cyritro.core.utils.Constants;

/**
 * Process-wide store of the app: the shared Gson, data cached from server replies (wallet info
 * texts, payment options, private-table payouts, live games, update info), a few app-state flags,
 * the user's daily challenge as LiveData, and the tournament-registration status helpers.
 * Several fields are one value under the names different screens use (gson / jsonMapper; the
 * daily-challenge LiveData; liveGames / liveGamesStore / gameConfig).
 */
public final class ChallengeManager {
    private ChallengeManager() {
    }

    /** The shared Gson. */
    public static final Gson gson = new Gson();
    public static final Gson jsonMapper = gson;

    /** The current game is the time-based mode. */
    public static boolean isTimeBased;
    /** The app went through the splash in this process. */
    public static boolean appStarted;
    /** Screens hide their home button. */
    public static boolean hideHomeButton;
    /** Media (e.g. how-to-play videos) may be downloaded without asking. */
    public static boolean allowAutoDownload;
    /** A game-play navigation is pending (cleared once the game screen is opened). */
    public static boolean j;
    /** When the user last acted on a game screen (server clock, ms). */
    public static long lastActiveTime;

    /** The wallet's info texts, cached once fetched. */
    public static CoinsInfoResponse.CoinsInfo coinsInfo;
    /** The payment instruments of the deposit screen, cached once fetched. */
    public static PaymentOptions paymentOptions;
    /** The webhook authorisation that goes with paymentOptions. */
    public static String webhookAuth;
    /** Amounts and prize split of private tables, cached once fetched. */
    public static PayoutDistribution payoutDistribution;

    /** The app update the server offers: available and its version code. */
    public static final UpdateInfo updateInfo = new UpdateInfo();

    /** The games that are live now. */
    public static final LiveGames liveGames = new LiveGames();
    public static final LiveGames liveGamesStore = liveGames;
    public static final LiveGames gameConfig = liveGames;

    /** The user's daily challenge (Resource.Success with the DailyChallenge once loaded). */
    public static final ChallengeLiveData dailyChallenges = new ChallengeLiveData();
    public static final ChallengeLiveData dailyChallenge = dailyChallenges;
    public static final ChallengeLiveData dailyChallengeResource = dailyChallenges;
    public static final ChallengeLiveData challengeStatus = dailyChallenges;

    private static final Map<Long, String> REGISTRATIONS = new HashMap<>();
    private static final Map<String, int[]> ROUNDS = new HashMap<>();

    /**
     * Takes a daily-challenge reply ({"success": true, "data": {...challenge}}) into the
     * LiveData; a failed reply leaves the cached challenge as it is.
     */
    public static void updateDailyChallenge(String replyJson) {
        try {
            JSONObject reply = new JSONObject(replyJson);
            JSONObject data = reply.optJSONObject("data");
            if (reply.optBoolean("success") && data != null) {
                DailyChallenge challenge = gson.fromJson(data.toString(), DailyChallenge.class);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    dailyChallenges.setValue(new Resource.Success<>(challenge));
                } else {
                    dailyChallenges.postValue(new Resource.Success<>(challenge));
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /** Statuses of a tournament the user is registered for and may play. */
    public static Collection<String> registeredStatuses() {
        return Collections.singletonList("REGISTERED");
    }

    /** Statuses after which the user goes back to the lobby. */
    public static Collection<String> lobbyStatuses() {
        return Collections.singletonList("TABLE_NOT_ASSIGNED");
    }

    /** Records the user's registration status for a tournament. */
    public static void markRegistered(long tournamentId, String status) {
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(tournamentId, status);
        }
    }

    /** Records the rounds of a daily challenge: total and completed. */
    public static void saveRounds(String dcid, int totalRounds, int completedRounds) {
        synchronized (ROUNDS) {
            ROUNDS.put(dcid, new int[]{totalRounds, completedRounds});
        }
    }

    /** The rounds last saved for a daily challenge, {total, completed}, or null. */
    public static int[] getRounds(String dcid) {
        synchronized (ROUNDS) {
            int[] r = ROUNDS.get(dcid);
            return r != null ? r.clone() : null;
        }
    }

    /** The daily-challenge LiveData, with the extra names the screens use. */
    public static final class ChallengeLiveData extends MutableLiveData<Resource<DailyChallenge>> {
        public Resource<DailyChallenge> current() {
            return getValue();
        }
    }

    /** An app update offered by the server. */
    public static final class UpdateInfo {
        public boolean available;
        public int versionCode;
    }

    /** The games that are live now, as the last server reply listed them. */
    public static final class LiveGames {
        private volatile List<LiveGame> games = Collections.emptyList();

        public void updateLiveGames(List<LiveGame> games) {
            this.games = games != null ? Collections.unmodifiableList(new ArrayList<>(games)) : Collections.emptyList();
        }

        public List<LiveGame> getGames() {
            return games;
        }

        public boolean isGameAvailable(Constants.GAME_NAME gameName) {
            return getLiveGame(gameName) != null;
        }

        /** The live game of that name, or null. */
        public LiveGame getLiveGame(Constants.GAME_NAME gameName) {
            for (LiveGame g : games) {
                if (g.getGameName() == gameName) {
                    return g;
                }
            }
            return null;
        }
    }
}
