package unnamed;

/**
 * The app's play mode as built: whether private tables are two-player only, and whether games are
 * played for money (cash games, with deposits). This build: tables of two or four, cash games.
 */
public class ModeConfig {
    public static final ModeConfig current = new ModeConfig(false, true);

    private final boolean twoPlayerMode;
    private final boolean cashGame;

    public ModeConfig(boolean twoPlayerMode, boolean cashGame) {
        this.twoPlayerMode = twoPlayerMode;
        this.cashGame = cashGame;
    }

    public boolean isTwoPlayerMode() {
        return twoPlayerMode;
    }

    public static boolean isCashGame() {
        return current.cashGame;
    }
}
