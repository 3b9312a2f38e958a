package unnamed;

import java.util.List;

/** The tournament suggested after a game (the next one to join), with the texts of its card. */
public class TournamentCards extends BaseResponse {
    public List<Tournament> tournaments;

    /** One suggested tournament. Gson builds this inner class without running its constructor, so a text the
     *  reply leaves out is null, and its getter gives "". */
    public class Tournament {
        private long ltid;
        private String name;
        private int entryFee;
        private boolean balanceInsufficient;
        private String suggestionText;
        private String buttonText;

        public long getLtid() {
            return ltid;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public int getEntryFee() {
            return entryFee;
        }

        /** Whether the balance does not cover the entry fee. */
        public boolean getBalanceInsufficient() {
            return balanceInsufficient;
        }

        public String getSuggestionText() {
            return suggestionText == null ? "" : suggestionText;
        }

        public String getButtonText() {
            return buttonText == null ? "" : buttonText;
        }
    }
}
