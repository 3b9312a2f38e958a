package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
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
 */
public class GameSocket {
    private static final String TAG = "GameSocket";
    public static final String LOGIN = "LOGIN";
    public static final int LOGIN_REPLY = 2600;
    private static final long RECONNECT_DELAY_MS = 2000;

    /** The current screen's handler, to which every server event is posted. */
    public static Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void setCallbackHandler(Handler h) {
        setHandler(h);
    }

    public final String serverUrl;
    /** Reopen the connection when it drops. */
    public boolean autoReconnect = true;
    /** Set by disconnect(): the connection was closed on purpose. */
    public boolean manuallyClosed;
    /** The login reply's data once logged in on this socket, else null. */
    public UserSession userSession;
    /** The current connection; never null (a new socket holds one that was not opened). */
    public final AtomicReference<Link> connection;

    private final Handler main = new Handler(Looper.getMainLooper());
    private GameSocketListener listener;
    private String loaderText;

    public GameSocket(String serverUrl) {
        this.serverUrl = serverUrl;
        connection = new AtomicReference<>(new Link());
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
        link.opening = true;
        link.connect();
    }

    public void disconnect() {
        manuallyClosed = true;
        connection.get().close();
    }

    public boolean isConnected() {
        return connection.get().isConnected();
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
            if (LOGIN.equals(frame.optString("en")) && data.optBoolean("success")) {
                userSession = new UserSession(data.getJSONObject("data"));
                main.post(() -> {
                    if (listener != null) listener.onAuthenticated();
                });
            }
            post(frame.getInt("code"), data.toString());
        } catch (JSONException e) {
            Log.w(TAG, "bad frame: " + text, e);
        }
    }

    private void onClose(boolean wasOpen) {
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

        Link() {
            super(URI.create(serverUrl != null ? serverUrl : ""));
        }

        public boolean isConnected() {
            return isOpen();
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opening = false;
            opened = true;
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
