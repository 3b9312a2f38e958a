package unnamed;

/** The lobby socket: a GameSocket that can also be reconnected on demand. */
public class SocketClient extends GameSocket {
    public SocketClient(String serverUrl) {
        super(serverUrl);
    }

    /** Drops the current connection and opens a new one, showing the loader text meanwhile. */
    public void reconnect(String loaderText) {
        Link old = connection.get();
        connection.set(new Link());
        old.close();
        connect(loaderText);
    }
}
