package unnamed;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Single;

/**
 * A request whose reply the caller waits for as an Rx stream, used by the game screens to fetch
 * the profile of a player at the table (request "MP" with uidForProfile / zuidForProfile /
 * gameName). Unlike AnalyticsLogger.send, whose reply goes to the current screen's handler, the
 * request runs on a connection of its own to the game server (same wire form as GameSocket):
 * it logs in with the token of the lobby socket's session, sends the request, and emits the
 * "data" of the reply, the same JSON a screen's handler gets. It fails when there is no session,
 * when the server answers with an error (code -1) or when no reply comes in time.
 */
public class ApiRequestBuilder {
    public static final String PROFILE_REQUEST = "MP";
    private static final long TIMEOUT_SECONDS = 15;

    private final String requestName;

    public ApiRequestBuilder() {
        this(PROFILE_REQUEST);
    }

    public ApiRequestBuilder(String requestName) {
        this.requestName = requestName;
    }

    /** The reply data of this request with the given body; runs when subscribed (blocking I/O). */
    public Single<JSONObject> submit(JSONObject body) {
        return Single.fromCallable(() -> roundTrip(body));
    }

    public Single<JSONObject> withBody(JSONObject body) {
        return submit(body);
    }

    private JSONObject roundTrip(JSONObject body) throws Exception {
        GameSocket lobby = GameManager.getInstance().socket;
        UserSession session = lobby != null ? lobby.userSession : null;
        if (session == null || session.getToken() == null) {
            throw new IOException("not logged in");
        }
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(URI.create(SocketConfig.getInstance().getSocketUrl())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String text) {
                try {
                    frames.add(new JSONObject(text));
                } catch (JSONException ignored) {
                    // not a frame of the wire form
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                frames.add(new JSONObject());
            }

            @Override
            public void onError(Exception e) {
            }
        };
        try {
            if (!client.connectBlocking(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("could not connect to the game server");
            }
            client.send(frame(GameSocket.LOGIN, new JSONObject().put("token", session.getToken())));
            JSONObject login = await(frames, GameSocket.LOGIN);
            if (!login.optBoolean("success")) {
                throw new IOException(login.optString("error", "login refused"));
            }
            client.send(frame(requestName, body != null ? body : new JSONObject()));
            return await(frames, requestName);
        } finally {
            client.close();
        }
    }

    private static String frame(String name, JSONObject data) throws JSONException {
        return new JSONObject().put("en", name).put("data", data).toString();
    }

    /** The data of the next frame that answers name; pushes for other events are skipped. */
    private static JSONObject await(BlockingQueue<JSONObject> frames, String name) throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS);
        while (true) {
            long left = deadline - System.currentTimeMillis();
            JSONObject frame = left > 0 ? frames.poll(left, TimeUnit.MILLISECONDS) : null;
            if (frame == null) {
                throw new IOException("no reply to " + name);
            }
            if (!frame.has("en")) {
                throw new IOException("connection closed before the reply to " + name);
            }
            if (!name.equals(frame.optString("en"))) {
                continue;
            }
            JSONObject data = frame.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            if (frame.optInt("code") == -1) {
                throw new IOException(data.optString("error", "request " + name + " failed"));
            }
            return data;
        }
    }
}
