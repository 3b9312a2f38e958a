package unnamed;

/** Reply with the wallet's info texts: what deposits, winnings and bonus coins are. */
public class CoinsInfoResponse {
    private boolean success;
    private String error;
    private CoinsInfo coinsInfo;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public CoinsInfo getCoinsInfo() {
        return coinsInfo;
    }

    /** The three info texts of the wallet (shown from its info buttons). */
    public static class CoinsInfo {
        public String addedCoinsInfo;
        public String actualCoinsInfo;
        public String bonusCoinsInfo;
    }
}
