package unnamed;

/** The reply to a tournament registration. TournamentRegistration.Result is the same message. */
public class RegisterResponse {
    /** The reply's data: whether it worked and for which tournament. */
    public static class Data {
        public boolean success;
        public String error;
        public Long ltid;
        public long cgrid;
        public int numRegistrations;
        public int maxNumberOfPlayers;
        public double entryFee;
        /** Whether the start-reminder alarm is to be set. */
        public boolean setAlarm;
    }
}
