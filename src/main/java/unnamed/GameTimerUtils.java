package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.ZupeeApplication;

/**
 * Rejoin timers of the tournaments the user registered for: when a registered tournament starts
 * (its rejoin time), the tournament's countdown screen is opened, unless a game is being played or
 * the app is in the background. A timer ends when the user has joined the tournament's table or its
 * game is over. Registration statuses are kept by ChallengeManager. Keyed by tournament id.
 */
public final class GameTimerUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Long, Runnable> timers = new HashMap<>();

    private GameTimerUtils() {
    }

    /** At app start: no timer or rejoinable table is left from before. */
    public static synchronized void initialize() {
        for (Runnable r : timers.values()) MAIN.removeCallbacks(r);
        timers.clear();
    }

    /** Opens the tournament's countdown at the entry's rejoin time (replacing a timer for the same id). */
    public static synchronized void addRejoinTimer(RejoinTimerEntry entry) {
        long id = entry.getId();
        cancelTimer(id);
        Runnable rejoin = () -> {
            synchronized (GameTimerUtils.class) {
                timers.remove(id);
            }
            openCountdown(entry);
        };
        timers.put(id, rejoin);
        long delay = Math.max(0, entry.getRejoinAt() - System.currentTimeMillis());
        MAIN.postAtTime(rejoin, SystemClock.uptimeMillis() + delay);
    }

    private static void openCountdown(RejoinTimerEntry entry) {
        Context context = ZupeeApplication.getAppContext();
        GameSocket gameplay = GameManager.getInstance().gameSocket;
        if (context == null || ZupeeApplication.inBackground || (gameplay != null && gameplay.isGameRunning())) {
            return;
        }
        Constants.GAME_NAME game = entry.getGameName() != null ? entry.getGameName() : Constants.GAME_NAME.LUDO;
        Intent intent = GameRouter.intentFor(context, game);
        intent.putExtra(entry.isMtt() ? "mttid" : "ltid", entry.getId());
        intent.putExtra("getTournamentDetails", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The game of this tournament is over or left: no rejoin for it. */
    public static synchronized void cancelTimer(long id) {
        Runnable r = timers.remove(id);
        if (r != null) MAIN.removeCallbacks(r);
    }

    public static void clearTableTimer(long id) { cancelTimer(id); }

    public static void removeGame(long id) { cancelTimer(id); }

    /** The table info shows the user on the tournament's table: its rejoin timer is done. */
    public static void setRejoinTimestamp(long id) { cancelTimer(id); }

    public static void saveRejoinTableId(long id) { cancelTimer(id); }

    public static void saveLastTableId(long id) { cancelTimer(id); }

    public static void saveRegistrationStatus(Long id, String status) {
        if (id != null) ChallengeManager.markRegistered(id, status);
    }

    /** Registration statuses with which the game can be played now. */
    public static Collection<String> playableStatuses() {
        return ChallengeManager.registeredStatuses();
    }

    /** Registration statuses that send the user back to the lobby. */
    public static Collection<String> lobbyStatuses() {
        return ChallengeManager.lobbyStatuses();
    }
}
