package unnamed;

/**
 * The details of one classic tournament as the countdown screens fetch them: the lobby fields of
 * Tournament (ltid, start time, registration status, joinable), the countdown still to run before
 * it can be joined (startCountDown, seconds), why it cannot be joined (notJoinableReason), and the
 * gameplay server to connect to once it can (a GameInfo's GamePlayDetails: socket URL and routing hints).
 */
public class ClassicTournament extends Tournament {
    private int startCountDown;
    private String notJoinableReason;

    public int getStartCountDown() {
        return startCountDown;
    }

    public String getNotJoinableReason() {
        return notJoinableReason;
    }
}
