package unnamed;

/** Keys of the game's JSON messages and of intent extras, as the server and the screens use them. */
public final class JsonKeys {
    /** Ninja move list reply (2777): the moves, the first not yet counted, the ones taken. */
    public static final String MOVE_LIST = "moveList";
    public static final String MOVE_INDEX = "moveIndex";
    public static final String PENDING_MOVES = "pendingMoves";
    /** Turn start: the player has extra moves; the move selected for this turn. */
    public static final String EXTRA_MOVES = "extraMoves";
    public static final String SELECTED_INDEX = "selectedIndex";
    /** A player's position in the Turbo standings. */
    public static final String PLAYER_POSITION = "playerPosition";
    /** Intent extras: the screen was opened at app launch; who referred the user. */
    public static final String LAUNCH_FLAG = "launchFlag";
    public static final String REFERRED_BY = "referredBy";

    private JsonKeys() {
    }
}
