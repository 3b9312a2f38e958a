package unnamed;

/**
 * Where the lobby socket connects. The setting is the system property "game.server.url"; by default
 * the stand-in game server on this machine, ws://127.0.0.1:PORT, PORT being the system property
 * "game.server.port" (8899 when unset), the same settings the stand-in server reads.
 * The app's HTTP requests (RequestFactory) go to the setting "game.api.url", by default
 * http://127.0.0.1:PORT+1 on the same machine.
 */
public class SocketConfig {
    private static final SocketConfig INSTANCE = new SocketConfig();

    public static SocketConfig getInstance() {
        return INSTANCE;
    }

    public String getSocketUrl() {
        return System.getProperty("game.server.url",
                "ws://127.0.0.1:" + System.getProperty("game.server.port", "8899"));
    }

    /** The base URL of the game server's HTTP requests (no trailing slash). */
    public String getApiUrl() {
        String url = System.getProperty("game.api.url");
        if (url == null || url.isEmpty()) {
            int port = Integer.parseInt(System.getProperty("game.server.port", "8899"));
            url = "http://127.0.0.1:" + (port + 1);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
