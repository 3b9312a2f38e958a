package unnamed;

/**
 * One game's gameplay timing, part of its GameInfo (Gson model; the keys are the field names):
 * dice rotation in ms, round-start countdown, slow-table threshold in percent of the turn, slow-table
 * turn time, time bank and its tip threshold in seconds, and the matchmaking retries.
 */
public class GameConfig {
    private int rotateDiceTimeNew;
    private int roundStartTimer;
    private int slowTabelTimerPercent;
    private int slowTableTimer;
    private int timeBankTimer;
    private int timeBankTipThreshold;
    private int matchMakingRetries;
    private int mmDelayed;

    public int getRotateDiceTimeNew() { return rotateDiceTimeNew; }

    public int getRoundStartTimer() { return roundStartTimer; }

    public int getSlowTabelTimerPercent() { return slowTabelTimerPercent; }

    public int getSlowTableTimer() { return slowTableTimer; }

    public int getTimeBankTimer() { return timeBankTimer; }

    public int getTimeBankTipThreshold() { return timeBankTipThreshold; }

    public int getMatchMakingRetries() { return matchMakingRetries; }

    /** Matchmaking attempts after which the wait is shown as delayed. */
    public int getMmDelayed() { return mmDelayed; }
}
