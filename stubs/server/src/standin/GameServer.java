package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A plain stand-in for the game server, which is not rebuilt here. It listens on 127.0.0.1 only and
 * answers the app's requests with replies computed from the request and a small in-memory state.
 * Port: system property "game.server.port", else environment GAME_SERVER_PORT, else 8899.
 *
 * Wire form (the same as unnamed.GameSocket's): a WebSocket whose text frames each hold one JSON object.
 *   request:  {"en": "REQUEST_NAME", "data": {...}}
 *   reply:    {"code": <int>, "en": "REQUEST_NAME", "data": {...}}   (the app posts data as Message(code))
 *   error:    code -1, data {"success": false, "error": "..."} for a request it has no handler for.
 *
 * A request is handled by the method registered for its name in the constructor: add one method per
 * request name there. Handled now:
 *   LOGIN {"loginType": "guest", "deviceId"} | {"token"}
 *       -> 2600 {"success", "data": {"_id", "token", "un", "ult", "isNew"}} | {"success": false, "error"}
 *   GET_USER_DETAILS {} (logged in) -> 2601 {"success", "userDetail": {"uid", "name", "actualCoins",
 *       "addedCoins", "bonusCoins"}} | {"success": false, "error"}
 * New users start at zero coins. The in-game requests (joining tables, private tables, matchmaking, and
 * the moves of a game) are Gameplay's, listed at its top.
 */
public class GameServer extends WebSocketServer {
    /** One request handler: reads the request data and sends its replies on the client. */
    interface Request {
        void handle(Client client, JSONObject data) throws JSONException;
    }

    /** One user of the in-memory state. */
    static final class User {
        final String id;
        final String token = UUID.randomUUID().toString();
        final String loginType;
        String name;
        double actualCoins;
        double addedCoins;
        double bonusCoins;

        User(String id, String loginType, String name) {
            this.id = id;
            this.loginType = loginType;
            this.name = name;
        }
    }

    /** One connection; user is set once it has logged in. */
    static final class Client {
        final WebSocket socket;
        User user;

        Client(WebSocket socket) {
            this.socket = socket;
        }

        void send(int code, String requestName, JSONObject data) throws JSONException {
            socket.send(new JSONObject().put("code", code).put("en", requestName).put("data", data).toString());
        }
    }

    private final Map<String, Request> requests = new HashMap<>();
    /** The in-game requests: matchmaking, tables and the games on them (see Gameplay). */
    final Gameplay gameplay;
    private final Map<String, User> usersByDevice = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startFailure;
    private int userCount;

    public GameServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        requests.put("LOGIN", this::login);
        requests.put("GET_USER_DETAILS", this::getUserDetails);
        gameplay = new Gameplay(this);
        gameplay.register(requests);
    }

    /** Starts a server on the port (0: any free one) and returns it once it listens. */
    public static GameServer start(int port) throws InterruptedException {
        GameServer server = new GameServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS) || server.startFailure != null) {
            throw new IllegalStateException("server did not start", server.startFailure);
        }
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        String port = System.getProperty("game.server.port", System.getenv().getOrDefault("GAME_SERVER_PORT", "8899"));
        GameServer server = start(Integer.parseInt(port.trim()));
        System.out.println("Stand-in game server listening on ws://127.0.0.1:" + server.getPort());
    }

    // ---- requests: one method per request name ----

    synchronized void login(Client client, JSONObject data) throws JSONException {
        User user;
        boolean isNew = false;
        String token = data.optString("token");
        if (!token.isEmpty()) {
            user = usersByToken.get(token);
            if (user == null) {
                client.send(2600, "LOGIN", failure("Session expired, please log in again"));
                return;
            }
        } else if ("guest".equals(data.optString("loginType"))) {
            String deviceId = data.optString("deviceId");
            if (deviceId.isEmpty()) {
                client.send(2600, "LOGIN", failure("deviceId is missing"));
                return;
            }
            user = usersByDevice.get(deviceId);
            if (user == null) {
                userCount++;
                user = new User("u" + userCount, "guest", "Guest " + userCount);
                usersByDevice.put(deviceId, user);
                usersByToken.put(user.token, user);
                isNew = true;
            }
        } else {
            client.send(2600, "LOGIN", failure("Login type not handled: " + data.optString("loginType")));
            return;
        }
        client.user = user;
        JSONObject session = new JSONObject().put("_id", user.id).put("token", user.token)
                .put("un", user.name).put("ult", user.loginType).put("isNew", isNew);
        client.send(2600, "LOGIN", new JSONObject().put("success", true).put("data", session));
    }

    synchronized void getUserDetails(Client client, JSONObject data) throws JSONException {
        User user = client.user;
        if (user == null) {
            client.send(2601, "GET_USER_DETAILS", failure("Not logged in"));
            return;
        }
        JSONObject detail = new JSONObject().put("uid", user.id).put("name", user.name)
                .put("actualCoins", user.actualCoins).put("addedCoins", user.addedCoins)
                .put("bonusCoins", user.bonusCoins);
        client.send(2601, "GET_USER_DETAILS", new JSONObject().put("success", true).put("userDetail", detail));
    }

    static JSONObject failure(String error) throws JSONException {
        return new JSONObject().put("success", false).put("error", error);
    }

    // ---- WebSocket ----

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        socket.setAttachment(new Client(socket));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        Client client = socket.getAttachment();
        String name = "?";
        try {
            JSONObject frame = new JSONObject(text);
            name = frame.optString("en");
            JSONObject data = frame.optJSONObject("data");
            Request request = requests.get(name);
            if (request == null) {
                System.out.println("GameServer: no handler for request " + name + " " + text);
                client.send(-1, name, failure("Unknown request " + name));
                return;
            }
            request.handle(client, data != null ? data : new JSONObject());
        } catch (JSONException | RuntimeException e) {
            System.out.println("GameServer: request " + name + " failed: " + e);
            try {
                client.send(-1, name, failure("Bad request " + name + ": " + e.getMessage()));
            } catch (JSONException ignored) {
                // failure() only puts strings
            }
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        System.out.println("GameServer: " + e);
        if (socket == null) {
            startFailure = e;
            started.countDown();
        }
    }
}
