package unnamed;

/** The gameplay socket as the lobby sees it (its tournament, whether it is active): a GameSocket. */
public class GameSession extends GameSocket {
    public GameSession(String serverUrl) {
        super(serverUrl);
    }
}
