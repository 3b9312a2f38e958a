package unnamed;

/**
 * The app's connection state as the network monitor sees it: gameController is the lobby socket of
 * GameManager (the same process-wide singleton under the monitor's name).
 */
public final class AppState {
    /** The lobby socket at the time of getInstance(). */
    public final GameSocket gameController;

    private AppState(GameSocket gameController) {
        this.gameController = gameController;
    }

    public static AppState getInstance() {
        return new AppState(GameManager.getInstance().socket);
    }
}
