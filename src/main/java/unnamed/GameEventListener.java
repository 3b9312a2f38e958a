package unnamed;

/**
 * The playing screen's view of its gameplay socket: told each time the socket has connected (or
 * reconnected) and logged in, so the screen can send its table join again while the table info
 * (GTI) has not come yet. Everything else arrives as Messages on GameSocket.handler.
 */
public interface GameEventListener {
    void onSocketConnected();
}
