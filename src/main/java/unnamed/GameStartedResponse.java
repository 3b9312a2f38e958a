package unnamed;

/**
 * The game-started push (Message 2718, and 2798 for a multi-table tournament), also passed on as the
 * "gameStarted" extra (Gson model): flag (started), the game's place (gameName, gamePlaySocketUrl,
 * ng_idx, ng_ipx) and data with the tournament's ltid or mttid.
 */
public class GameStartedResponse extends GameInfo {
    private boolean flag;
    private Data data;

    public boolean getFlag() { return flag; }

    public Data getData() { return data; }

    public static class Data {
        private Long ltid;
        private Long mttid;

        public Long getLtid() { return ltid; }

        public Long getMttid() { return mttid; }
    }
}
