package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One connection to the game server: the lobby socket (URL from SocketConfig) or a gameplay socket.
 *
 * Wire form, the same for every request and every server: a WebSocket (Java-WebSocket library) whose
 * text frames each hold one JSON object.
 *   app to server:  {"en": "REQUEST_NAME", "data": {...}}          (AnalyticsLogger.send(data, en))
 *   server to app:  {"code": 2601, "en": "REQUEST_NAME", "data": {...}}
 * A reply carries the name of the request it answers, a push the name of its event. Each server frame
 * is posted to the static handler as Message(what = code, obj = data as a JSON string); "data" is what
 * the screens parse (e.g. {"success": true, "userDetail": {...}} for 2601). Code -1 is the server's
 * error reply to a request it cannot handle: {"success": false, "error": "..."}.
 *
 * Login and authentication: LOGIN {"loginType": "guest", "deviceId": "..."} logs in (a guest is made
 * on first use of a device id), LOGIN {"token": "..."} logs back in. The reply, code 2600, is
 * {"success": true, "data": {"_id", "token", "un", "ult", "isNew"}} or {"success": false, "error"}.
 * The socket keeps a successful reply as its userSession, tells its listener onAuthenticated(), and
 * after a reconnect logs back in with the token by itself.
 *
 * Locally made messages: 70 {"message": loaderText} when connecting, 71 {} once connected.
 *
 * A gameplay socket (made by GameManager) carries the tournament it serves and the server's routing
 * hints ng_idx / ng_ipx, which go to the server as query parameters of the URL. It is given the lobby
 * login, so it logs in with the same token as soon as it opens; each login on it tells the
 * GameEventListener (the playing screen) onSocketConnected().
 *
 * request() sends a request and waits for its reply frame (the one naming the request), for the
 * calls that want the answer in hand (GameApi, GameConfigManager); that reply is not posted.
 */
public class GameSocket {
    private static final String TAG = "GameSocket";
    public static final String LOGIN = "LOGIN";
    public static final int LOGIN_REPLY = 2600;
    private static final long RECONNECT_DELAY_MS = 2000;

    /**
     * The current screen's handler, to which every server event is posted. Set on the main thread
     * and read on the connection's thread, so volatile.
     */
    public static volatile Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void setCallbackHandler(Handler h) {
        setHandler(h);
    }

    /** The current gameplay socket (GameManager sets it when it makes or drops one), else null. */
    public static volatile GameSocket gameplay;

    /** The name of the screen showing, as the screen told it (for the logs). */
    public static volatile String currentScreen;

    /** Tells the socket which screen is showing. */
    public static void U(String screenName) {
        currentScreen = screenName;
    }

    /**
     * Logs in on the gameplay socket with this token, unless it is logged in with it already (the
     * gameplay socket logs in by itself with the lobby's token when it opens).
     */
    public static void sendAuthentication(String token) {
        GameSocket s = gameplay;
        if (s == null || token == null) {
            Log.w(TAG, "no gameplay socket or token to authenticate");
            return;
        }
        if (s.isAuthenticated() && s.userSession != null && token.equals(s.userSession.getToken())) {
            return;
        }
        try {
            s.send(new JSONObject().put("token", token), LOGIN);
        } catch (JSONException e) {
            Log.w(TAG, "authentication", e);
        }
    }

    /** Logs in on the gameplay socket with a LOGIN payload ({"token": ...}). */
    public static void sendAuthentication(JSONObject payload) {
        sendAuthentication(payload != null ? payload.optString("token", null) : null);
    }

    public static void joinGame(String token) { sendAuthentication(token); }

    public static void joinGame(JSONObject payload) { sendAuthentication(payload); }

    public static void sendPayload(String token) { sendAuthentication(token); }

    public static void sendPayload(JSONObject payload) { sendAuthentication(payload); }

    public final String serverUrl;
    /** Reopen the connection when it drops. */
    public boolean autoReconnect = true;
    /** Set by disconnect(): the connection was closed on purpose. */
    public boolean manuallyClosed;
    /** The login reply's data once logged in on this socket, else null. */
    public UserSession userSession;
    /** Same as userSession. */
    public UserSession session;
    /** The current connection; never null (a new socket holds one that was not opened). */
    public final AtomicReference<Link> connection;
    /** Same as connection.get(). */
    public volatile Link client;
    /** The tournament a gameplay socket serves (null: none, e.g. a private table). */
    public Long tournamentId;
    /** The server's routing hints for a gameplay socket: node index (-1 = none) and address. */
    public int ngIdx = -1;
    public String ngIpx;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Callers of request() waiting for a reply, per request name, first sent first. */
    private final Map<String, Queue<BlockingQueue<JSONObject>>> waiting =
            new ConcurrentHashMap<>();
    private GameSocketListener listener;
    private GameEventListener eventListener;
    private String loaderText;
    /** Told of each successful login on this socket (GameManager keeps the user data by it). */
    private volatile LoginObserver loginObserver;
    private volatile boolean authenticated;
    private volatile boolean everAuthenticated;

    /** Told of each successful login on a socket, and of a logout (session null). */
    public interface LoginObserver {
        void onLogin(GameSocket socket, UserSession session);
    }

    public GameSocket(String serverUrl) {
        this.serverUrl = serverUrl;
        connection = new AtomicReference<>(new Link());
        client = connection.get();
    }

    public void setLoginObserver(LoginObserver observer) {
        loginObserver = observer;
    }

    /** Sets the login this socket logs back in with (both names). */
    public void setUserSession(UserSession s) {
        userSession = s;
        session = s;
    }

    /**
     * The playing screen told of each (re)connection; null detaches it. A screen that takes the
     * socket over this way ends the connect attempt, so that attempt's listener is dropped (it
     * would otherwise hear each later login).
     */
    public void setEventListener(GameEventListener listener) {
        eventListener = listener;
        if (listener != null) this.listener = null;
    }

    public void setListener(GameEventListener listener) {
        setEventListener(listener);
    }

    public void setListener(GameSocketListener listener) {
        this.listener = listener;
    }

    public void addListener(GameSocketListener listener) {
        setListener(listener);
    }

    public void setSocketListener(GameSocketListener listener) {
        setListener(listener);
    }

    /** Opens the connection, unless it is open or opening; a loader text is shown meanwhile (70). */
    public void connect(String loaderText) {
        manuallyClosed = false;
        this.loaderText = loaderText;
        Link current = connection.get();
        if (current.isConnected() || current.opening) {
            return;
        }
        if (loaderText != null && !loaderText.isEmpty()) {
            post(70, "{\"message\":" + JSONObject.quote(loaderText) + "}");
        }
        Link link = new Link();
        connection.set(link);
        client = link;
        link.opening = true;
        link.connect();
    }

    /** Same as connect. */
    public void setStatusText(String loaderText) {
        connect(loaderText);
    }

    /** Opens the connection again after it was closed on purpose, and keeps reopening it when it drops. */
    public void reconnect(String loaderText) {
        autoReconnect = true;
        connect(loaderText);
    }

    public void connectSocket(String loaderText) {
        reconnect(loaderText);
    }

    /**
     * The address comes from the app's setting (SocketConfig), which is read when the socket is
     * made; with connect, the socket then connects.
     */
    public void requestConfig(boolean connect) {
        if (connect) reconnect(loaderText);
    }

    /** Posts a locally made event to the current screen as if the server had sent it. */
    public void handleEvent(int what, String json, boolean local) {
        post(what, json);
    }

    /**
     * Closes the connection for good and forgets the login; the login observer is told with a null
     * session (GameManager then opens the login screen).
     */
    public void logout() {
        autoReconnect = false;
        disconnect();
        setUserSession(null);
        authenticated = false;
        everAuthenticated = false;
        main.post(() -> {
            LoginObserver observer = loginObserver;
            if (observer != null) observer.onLogin(this, null);
        });
    }

    public void disconnect() {
        manuallyClosed = true;
        connection.get().close();
    }

    public boolean isConnected() {
        return connection.get().isConnected();
    }

    /** Logged in on the current connection. */
    public boolean isAuthenticated() {
        return authenticated && isConnected();
    }

    /** In use: not closed on purpose, and open or opening. */
    public boolean isActive() {
        Link link = connection.get();
        return !manuallyClosed && (link.isConnected() || link.opening);
    }

    /** A game runs on it: it has logged in and was not closed on purpose since. */
    public boolean isGameRunning() {
        return everAuthenticated && !manuallyClosed;
    }

    /** The current connection (Kotlin: socket). */
    public Link getSocket() {
        return connection.get();
    }

    /** Sends one request; false when the connection is not open (the request is dropped). */
    public boolean send(JSONObject payload, String requestName) {
        Link link = connection.get();
        if (!link.isConnected()) {
            Log.w(TAG, "not connected, dropped " + requestName);
            return false;
        }
        try {
            JSONObject frame = new JSONObject();
            frame.put("en", requestName);
            frame.put("data", payload != null ? payload : new JSONObject());
            link.send(frame.toString());
            return true;
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "could not send " + requestName, e);
            return false;
        }
    }

    /**
     * Sends a request and waits for its reply (the reply frame naming this request), for the
     * app's calls that want the answer in hand rather than as a Message: the reply's data is
     * returned and not posted to the handler. Not on the main thread.
     */
    public JSONObject request(JSONObject payload, String requestName, long timeoutMs) throws IOException {
        BlockingQueue<JSONObject> reply = new ArrayBlockingQueue<>(1);
        Queue<BlockingQueue<JSONObject>> queue =
                waiting.computeIfAbsent(requestName, k -> new ConcurrentLinkedQueue<>());
        queue.add(reply);
        try {
            if (!send(payload, requestName)) {
                throw new IOException("not connected, " + requestName + " not sent");
            }
            JSONObject data = reply.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (data == null) {
                throw new IOException("no reply to " + requestName);
            }
            return data;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(requestName);
        } finally {
            queue.remove(reply);
        }
    }

    private void onOpen() {
        post(71, "{}");
        main.post(() -> {
            if (listener != null) listener.onConnected();
        });
        if (userSession != null) {
            try {
                send(new JSONObject().put("token", userSession.getToken()), LOGIN);
            } catch (JSONException e) {
                Log.w(TAG, "login", e);
            }
        }
    }

    private void onFrame(String text) {
        try {
            JSONObject frame = new JSONObject(text);
            JSONObject data = frame.optJSONObject("data");
            if (data == null) data = new JSONObject();
            Queue<BlockingQueue<JSONObject>> queue = waiting.get(frame.optString("en"));
            BlockingQueue<JSONObject> waiter = queue != null ? queue.poll() : null;
            if (waiter != null) {
                waiter.offer(data);
                return;
            }
            if (LOGIN.equals(frame.optString("en")) && data.optBoolean("success")) {
                UserSession s = new UserSession(data.getJSONObject("data"));
                setUserSession(s);
                authenticated = true;
                everAuthenticated = true;
                main.post(() -> {
                    LoginObserver observer = loginObserver;
                    if (observer != null) observer.onLogin(this, s);
                    if (listener != null) listener.onAuthenticated();
                    if (eventListener != null) eventListener.onSocketConnected();
                });
            }
            post(frame.getInt("code"), data.toString());
        } catch (JSONException e) {
            Log.w(TAG, "bad frame: " + text, e);
        }
    }

    private void onClose(boolean wasOpen) {
        authenticated = false;
        if (!wasOpen && !manuallyClosed) {
            main.post(() -> {
                if (listener != null) listener.onConnectionFailed();
            });
        }
        if (autoReconnect && !manuallyClosed) {
            main.postDelayed(() -> {
                if (autoReconnect && !manuallyClosed) connect(loaderText);
            }, RECONNECT_DELAY_MS);
        }
    }

    /** The server URL, with the routing hints as query parameters when they are set. */
    private String address() {
        String url = serverUrl != null ? serverUrl : "";
        StringBuilder query = new StringBuilder();
        if (ngIdx != -1) query.append("ng_idx=").append(ngIdx);
        if (ngIpx != null && !ngIpx.isEmpty()) {
            if (query.length() > 0) query.append('&');
            query.append("ng_ipx=").append(Uri.encode(ngIpx));
        }
        if (query.length() == 0 || url.isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static void post(int what, String json) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, json));
        } else {
            Log.w(TAG, "no handler for message " + what);
        }
    }

    /** One WebSocket connection of this socket; events of a connection that was replaced are dropped. */
    public final class Link extends WebSocketClient {
        volatile boolean opening;
        private volatile boolean opened;
        private volatile String id;

        Link() {
            super(URI.create(address()));
        }

        public boolean isConnected() {
            return isOpen();
        }

        public boolean isConnecting() {
            return opening;
        }

        /** This connection's id while it is open, else null. */
        public String getId() {
            return isOpen() ? id : null;
        }

        public String currentId() {
            return getId();
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opening = false;
            opened = true;
            id = UUID.randomUUID().toString();
            if (manuallyClosed) {
                close();
            } else if (connection.get() == this) {
                GameSocket.this.onOpen();
            }
        }

        @Override
        public void onMessage(String text) {
            if (connection.get() == this) onFrame(text);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            opening = false;
            if (connection.get() == this) GameSocket.this.onClose(opened);
        }

        @Override
        public void onError(Exception e) {
            Log.w(TAG, "socket error: " + e);
        }
    }
}
