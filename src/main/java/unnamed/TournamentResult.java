package unnamed;

import java.util.List;

/** The final standings of a finished game. */
public class TournamentResult {
    private String ltid;
    private String tournamentType;
    private List<Player> pi;

    public String getLtid() {
        return ltid;
    }

    public String getTournamentType() {
        return tournamentType;
    }

    public List<Player> getPi() {
        return pi;
    }

    /**
     * One player's result: rank, chips won, score, w (the place, 0 for none), status ("left"...),
     * the title of the result screen and the message to share.
     */
    public static class Player {
        private String _id;
        private String un;
        private String pp;
        private String ppv1;
        private String screenTitle;
        private String shareMessage;
        private String status;
        private int rank;
        private double chips;
        private int score;
        private int w;

        public String get_id() {
            return _id;
        }

        public String getUn() {
            return un;
        }

        public String getPp() {
            return pp;
        }

        public String getPpv1() {
            return ppv1;
        }

        public String getScreenTitle() {
            return screenTitle;
        }

        public String getShareMessage() {
            return shareMessage;
        }

        public String getStatus() {
            return status;
        }

        public int getRank() {
            return rank;
        }

        public double getChips() {
            return chips;
        }

        public int getScore() {
            return score;
        }

        public int getW() {
            return w;
        }
    }
}
