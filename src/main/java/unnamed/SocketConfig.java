package unnamed;

/**
 * Where the lobby socket connects. The setting is the system property "game.server.url"; by default
 * the stand-in game server on this machine, ws://127.0.0.1:PORT, PORT being the system property
 * "game.server.port" (8899 when unset), the same settings the stand-in server reads.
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
}
