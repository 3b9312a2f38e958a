package unnamed;

/**
 * Connection-state callbacks of one GameSocket, called on the main thread. A listener implements
 * onConnected or its other name onConnectionEstablished, and onConnectionFailed or onConnectFailed.
 */
public interface GameSocketListener {
    default void onConnected() {
        onConnectionEstablished();
    }

    default void onConnectionEstablished() {
    }

    default void onConnectionFailed() {
        onConnectFailed();
    }

    default void onConnectFailed() {
    }

    /** Logged in on this socket (the LOGIN reply said success). */
    void onAuthenticated();
}
