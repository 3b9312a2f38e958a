package unnamed;

import java.util.ArrayList;

/**
 * A challenge-game (CG) tournament: a classic tournament played as a quick match. cgrid is the
 * user's CG registration (-1 when none); matchFound and pi (the matched players) say whether the
 * match is made and with whom.
 */
public class CgTournament extends ClassicTournament {
    private long cgrid = -1L;
    public boolean matchFound;
    public ArrayList<MatchPlayer> pi;

    public long getCgrid() {
        return cgrid;
    }
}
