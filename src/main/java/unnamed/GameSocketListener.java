package unnamed;

/** Connection-state callbacks of one GameSocket, called on the main thread. */
public interface GameSocketListener {
    void onConnected();

    void onConnectionFailed();

    /** Logged in on this socket (the LOGIN reply said success). */
    void onAuthenticated();
}
