package unnamed;

import java.util.ArrayList;

/** The lobby's multi-table tournaments. */
public class MttListResponse {
    /** {"tournamentList": [...]} (Gson model). */
    public static class Data {
        private ArrayList<MttTournament> tournamentList = new ArrayList<>();

        public ArrayList<MttTournament> getTournamentList() { return tournamentList; }
    }
}
