package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.bros.block.R;

import org.json.JSONObject;
import java.text.NumberFormat;
import java.util.Locale;

import in.cyritro.core.Activity_Login;
import in.cyritro.core.PlayingScreen;
import in.cyritro.core.PlayingScreenNinja;
import in.cyritro.core.PlayingScreenTurbo;
import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.ZupeeApplication;

/**
 * The process-wide game state every screen shares (GameManager.getInstance()): the lobby socket
 * (made with the manager, URL from SocketConfig; the app's requests go out on it through
 * AnalyticsLogger), the gameplay socket of the table being played (made per game from the URL the
 * server gives), the logged-in user, the current table, why the user last left a table, and the
 * screen metrics and game font.
 *
 * While a gameplay socket is logged in, AnalyticsLogger sends on it (the table requests GTI, RC,
 * MUK, LT ... go to the gameplay server); once it is released, on the lobby socket again.
 *
 * Several screens name the same member differently; the other names are kept as aliases next to
 * each member (the sockets and stores are one object under each name).
 */
public class GameManager {
    private static final String TAG = "GameManager";
    private static GameManager instance;

    public static synchronized GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public static GameManager init() { return getInstance(); }

    // ---- lobby socket ----

    /** The lobby socket. */
    public final SocketClient socket;
    public final GameSocket lobbySocket;
    public final GameSocket lobbyClient;
    public final GameSocket mainConnection;
    public final GameSocket lobbyConnection;
    public final GameSocket generalSocket;
    public final GameSocket gameController;

    // ---- gameplay socket (null while no game is being played) ----

    /** The gameplay socket. */
    public GameSocket gameSocket;
    public GameSocket gameplayConnection;
    public GameSocket socketClient;
    public GameSocket socketManager;
    public GameSocket connection;
    public GameSocket client;
    public GameSocket backupSocket;
    public GameSession session;

    public GameSocket getGameplayClient() { return gameSocket; }

    public GameSocket getGameClient() { return gameSocket; }

    public GameSocket getGameplaySocket() { return gameSocket; }

    // ---- user ----

    /** The logged-in user's data (the lobby login). */
    public final UserStore userStore = new UserStore();
    public final UserStore sessionData = userStore;
    public final UserStore userData = userStore;
    public final UserStore signupStore = userStore;
    public final UserStore signupData = userStore;

    /** The lobby login's token, null while logged out. */
    public String authToken;
    /** The user's profile picture URL. */
    public String profilePicture;
    /** Unread notifications. */
    public int notificationCount;
    /** Set by the login once the user's data is in. */
    public boolean ready;

    public String getProfileUrl() { return profilePicture; }

    public String getProfileImageUrl() { return profilePicture; }

    // ---- current table and game ----

    /** The table being played (from the GTI reply). */
    public final TableStore tableStore = new TableStore();
    public final TableStore tableHolder = tableStore;
    public final TableStore tableState = tableStore;
    public final TableStore tableManager = tableStore;
    public final TableStore tableRepository = tableStore;
    public final TableStore gameStore = tableStore;
    public final TableStore d = tableStore;

    /** The current table's id (GTI data._id), sent as "tbid". */
    public String tableId;
    /** A failed table join: the server's error code (-1 = none) and message. */
    public int errorCode = -1;
    public String errorMessage;
    /** Set by reset() when an error is to be shown on the home screen; cleared there. */
    public boolean hasPendingError;
    /** The server took the user off the table: for no action thrice (auto), or the owner left. */
    public boolean autoLeft;
    public boolean ownerLeft;
    /** Set by reset() from autoLeft / ownerLeft for the home screen's dialog; cleared there. */
    public boolean showTableExitMessage;
    public boolean forcedOut;
    public boolean gameEnded;
    public boolean roundWon;
    /** Playing screens opened in this process. */
    public int screenOpenCount;
    /** Server clock minus device clock, in ms. */
    public long serverTimeOffset;

    // ---- screen and font ----

    public final int screenWidth;
    public final int screenHeight;
    public Typeface typeface;
    public Typeface gameFont;
    public Typeface e;

    protected GameManager() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        typeface = loadFont();
        gameFont = typeface;
        e = typeface;

        socket = new SocketClient(SocketConfig.getInstance().getSocketUrl());
        lobbySocket = socket;
        lobbyClient = socket;
        mainConnection = socket;
        lobbyConnection = socket;
        generalSocket = socket;
        gameController = socket;
        socket.setLoginObserver(this::onLobbyLogin);
        AnalyticsLogger.socket = socket;
    }

    private static Typeface loadFont() {
        Context context = ZupeeApplication.getAppContext();
        try {
            if (context != null) {
                Typeface font = ResourcesCompat.getFont(context, R.font.aller);
                if (font != null) return font;
            }
        } catch (Resources.NotFoundException ex) {
            Log.w(TAG, "game font", ex);
        }
        return Typeface.DEFAULT;
    }

    /** Keeps the user's token, picture and the app config from each lobby login; a logout opens the login screen. */
    private void onLobbyLogin(GameSocket lobby, UserSession session) {
        if (session == null) {
            authToken = null;
            profilePicture = null;
            Context context = ZupeeApplication.getAppContext();
            if (context != null) {
                Intent intent = new Intent(context, Activity_Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
            return;
        }
        authToken = session.getToken();
        String picture = session.getUser().optString("pp", "");
        if (!picture.isEmpty()) profilePicture = picture;
        // The login reply carries the server's app config (ZupeeApplication.analyticsHelper).
        org.json.JSONObject config = session.getUser().optJSONObject("appConfig");
        if (config != null && ZupeeApplication.getAppContext() instanceof ZupeeApplication) {
            ((ZupeeApplication) ZupeeApplication.getAppContext()).analyticsHelper = ChallengeManager.gson.fromJson(config.toString(), ShareConfig.class);
        }
        // ... and what home shows first: the user's details (as GET_USER_DETAILS gives them), the
        // live games and the count of unread notifications.
        org.json.JSONObject details = session.getUser().optJSONObject("userDetails");
        if (details != null && ZupeeApplication.getAppContext() instanceof ZupeeApplication) {
            ((ZupeeApplication) ZupeeApplication.getAppContext()).sessionManager = ChallengeManager.gson.fromJson(details.toString(), AnalyticsConfig.class);
        }
        org.json.JSONArray games = session.getUser().optJSONArray("liveGames");
        if (games != null) {
            ChallengeManager.liveGames.updateLiveGames(LiveGamesParser.transformJsonToLiveGames(
                    com.google.gson.JsonParser.parseString(games.toString())));
        }
        notificationCount = session.getUser().optInt("unreadCount", notificationCount);
    }

    // ---- gameplay socket ----

    /**
     * Makes a new gameplay socket for the URL (dropping the one before): it logs in with the
     * lobby's login when it opens. The caller sets its listener and connects it.
     */
    public void setServerUrl(String gameplayUrl) {
        initGameplayClient(gameplayUrl, null);
    }

    public void initGameSocket(String gameplayUrl) { setServerUrl(gameplayUrl); }

    public void setGameplayUrl(String gameplayUrl) { setServerUrl(gameplayUrl); }

    /** As setServerUrl, for the tournament with this id. */
    public void initGameplayClient(String gameplayUrl, Long tournamentId) {
        dropGameplaySocket();
        GameSession s = new GameSession(gameplayUrl);
        s.tournamentId = tournamentId;
        s.setUserSession(socket.userSession);
        s.setLoginObserver((gameplay, login) -> {
            if (login != null && gameplay == gameSocket) AnalyticsLogger.socket = gameplay;
        });
        gameEnded = false;
        roundWon = false;
        setGameplay(s);
    }

    public void createGameClient(String gameplayUrl, Long tournamentId) {
        initGameplayClient(gameplayUrl, tournamentId);
    }

    /** The gameplay socket exists, serves this tournament, and is connected and logged in. */
    public static boolean isSocketConnected(Long tournamentId) {
        GameSocket s = getInstance().gameSocket;
        return tournamentId != null && s != null && tournamentId.equals(s.tournamentId) && s.isAuthenticated();
    }

    private void setGameplay(GameSession s) {
        gameSocket = s;
        gameplayConnection = s;
        socketClient = s;
        socketManager = s;
        connection = s;
        client = s;
        backupSocket = s;
        session = s;
        GameSocket.gameplay = s;
    }

    private void dropGameplaySocket() {
        GameSocket s = gameSocket;
        if (s != null) {
            s.autoReconnect = false;
            s.setEventListener(null);
            s.setListener((GameSocketListener) null);
            s.setLoginObserver(null);
            s.disconnect();
        }
        setGameplay(null);
        AnalyticsLogger.socket = socket;
    }

    // ---- end of a game ----

    /** The playing screen is closing: closes the gameplay socket and forgets the table. */
    public void release() {
        dropGameplaySocket();
        tableStore.setTable(null);
    }

    /**
     * Clears the game (after it ended, the user left, or the app restarted): releases it, and turns
     * why the user left and a failed join into the home screen's message flags.
     */
    public void reset() {
        release();
        tableId = null;
        if (autoLeft || ownerLeft) {
            showTableExitMessage = true;
            forcedOut = ownerLeft;
        }
        autoLeft = false;
        ownerLeft = false;
        if (errorCode != -1) hasPendingError = true;
    }

    public void clear() { reset(); }

    // ---- helpers ----

    /** Device time to server time (ms), sent as "jt". */
    public long toServerTime(long localMillis) {
        return localMillis + serverTimeOffset;
    }

    /** A player name fit for a seat label: trimmed, and cut to 10 characters with an ellipsis. */
    public String formatPlayerName(String userName) {
        if (userName == null) return "";
        String name = userName.trim();
        return name.length() > 10 ? name.substring(0, 9) + "\u2026" : name;
    }

    public String getPlayerName(String userName) { return formatPlayerName(userName); }

    public String displayName(String userName) { return formatPlayerName(userName); }

    public String getDisplayName(String userName) { return formatPlayerName(userName); }

    public String shortenName(String userName) { return formatPlayerName(userName); }

    public String formatUserName(String userName) { return formatPlayerName(userName); }

    /** An amount with Indian digit grouping, e.g. 1,00,000. */
    public String formatAmount(long amount) {
        return NumberFormat.getIntegerInstance(new Locale("en", "IN")).format(amount);
    }

    /** The game named, or null when the name is unknown. */
    public static Constants.GAME_NAME parse(String gameName) {
        if (gameName == null) return null;
        for (Constants.GAME_NAME game : Constants.GAME_NAME.values()) {
            if (game.name().equalsIgnoreCase(gameName.trim())) return game;
        }
        return null;
    }

    /** The playing screen of the game (Ludo's when the name is unknown, as the app's default game). */
    public static Intent getGamePlayIntent(Context context, String gameName) {
        Constants.GAME_NAME game = parse(gameName);
        Class<?> screen = PlayingScreen.class;
        if (game == Constants.GAME_NAME.NINJA) {
            screen = PlayingScreenNinja.class;
        } else if (game == Constants.GAME_NAME.TURBO) {
            screen = PlayingScreenTurbo.class;
        }
        return new Intent(context, screen);
    }

    /** The user's data: the lobby login as a JSON string, null while logged out. */
    public final class UserStore implements SessionData {
        public String getData() {
            UserSession s = socket.userSession;
            return s != null && s.getUser() != null ? s.getUser().toString() : null;
        }

        public String getUserJson() { return getData(); }

        public String getUser() { return getData(); }

        public String getSignupData() { return getData(); }

        public String getJson() { return getData(); }
    }

    /** The table being played. */
    public static final class TableStore {
        private volatile TableData table;

        public TableData getTable() { return table; }

        public void setTable(TableData table) { this.table = table; }

        public TableData getCurrentTable() { return table; }

        public TableData getTableData() { return table; }

        public TableData getRoom() { return table; }

        public TableData getCurrentGame() { return table; }

        public TableData getGame() { return table; }

        public TableData b() { return table; }

        public void setTableData(TableData table) { setTable(table); }
    }
}
