package unnamed;

/**
 * The state of one token: its id (1-16, four per colour: 1-4 team 100, 5-8 team 200, 9-12 team
 * 300, 13-16 team 400), its team and its index on its colour's path. Index 0 is the token's base
 * (not on the path yet), 1 the entry cell, HOME (57) the last cell, where the token is home.
 */
public class PlayerSeat {
    /** The index of the last cell of a path. */
    public static final int HOME = 57;
    /** Classic rule, set by the board screens: a token leaves its base only with a 6. */
    public static boolean LUDO_MODE;

    private int id;
    private int team;
    private int currentPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTeam() {
        return team;
    }

    public void setTeam(int team) {
        this.team = team;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /** Whether the token has entered the path. */
    public boolean getIsMoved() {
        return currentPosition > 0;
    }

    public boolean isReachHome() {
        return currentPosition >= HOME;
    }

    /** Whether a roll of dice moves this token: out of base on a 6 (classic rule), else not past home. */
    public boolean canKukriMove(int dice) {
        if (isReachHome() || dice <= 0) {
            return false;
        }
        if (!getIsMoved()) {
            return !LUDO_MODE || dice == 6;
        }
        return currentPosition + dice <= HOME;
    }

    @Override
    public String toString() {
        return "PlayerSeat{id=" + id + " team=" + team + " position=" + currentPosition + "}";
    }
}
