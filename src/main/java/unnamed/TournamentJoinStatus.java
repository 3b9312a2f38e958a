package unnamed;

/** The server's push about joining a tournament, e.g. status "TABLE_NOT_ASSIGNED" with a message. */
public class TournamentJoinStatus {
    public Data data;

    public static class Data {
        public String status;
        public String message;
    }
}
