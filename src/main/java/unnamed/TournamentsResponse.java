package unnamed;

import java.util.ArrayList;

/** A page of the lobby's tournaments. */
public class TournamentsResponse {
    /** The page: tournaments, CG tournaments, the token of the next page (0 when none) and limits. */
    public static class Data {
        private ArrayList<Tournament> tournamentList = new ArrayList<>();
        private ArrayList<CgTournament> cgTournamentList;
        private Long nextToken = 0L;
        private String noResultText;
        private boolean dailyLimitExceeded;
        private boolean lifetimeLimitExceeded;
        private boolean blocking;
        private String limitDescription;

        public ArrayList<Tournament> getTournamentList() {
            return tournamentList;
        }

        public ArrayList<CgTournament> getCgTournamentList() {
            return cgTournamentList;
        }

        public Long getNextToken() {
            return nextToken == null ? 0L : nextToken;
        }

        /** The text shown when the filters match nothing. */
        public String getNoResultText() {
            return noResultText;
        }

        public boolean isDailyLimitExceeded() {
            return dailyLimitExceeded;
        }

        public boolean isLifetimeLimitExceeded() {
            return lifetimeLimitExceeded;
        }

        /** Whether the limit blocks playing (else it only warns). */
        public boolean isBlocking() {
            return blocking;
        }

        public String getLimitDescription() {
            return limitDescription;
        }
    }
}
