package unnamed;

/**
 * The details of one classic tournament as the countdown screens fetch them: the lobby fields of
 * Tournament (ltid, start time, registration status, joinable), the countdown still to run before
 * it can be joined (startCountDown, seconds), why it cannot be joined (notJoinableReason), and the
 * gameplay server to connect to once it can (GamePlayDetails: socket URL and routing hints).
 */
public class ClassicTournament extends Tournament implements GamePlayDetails {
    private int startCountDown;
    private String notJoinableReason;
    private String gamePlaySocketUrl;
    private int ng_idx = -1;
    private String ng_ipx;

    public int getStartCountDown() {
        return startCountDown;
    }

    public String getNotJoinableReason() {
        return notJoinableReason;
    }

    public String getGamePlaySocketUrl() {
        return gamePlaySocketUrl;
    }

    public int getNg_idx() {
        return ng_idx;
    }

    public String getNg_ipx() {
        return ng_ipx;
    }
}
