package unnamed

/**
 * The Ninja result's standings (Gson model of the game-over data): the players, "pi", the
 * tournament's type ("CG" for a cash game) and its table id, "ltid".
 */
data class LeaderboardResponse(
    val pi: List<Player>? = null,
    val tournamentType: String? = null,
    val ltid: String? = null
) {
    /**
     * One player's result: id, name, pictures, rank, score (-1 = left), chips won, winner slot w
     * (0 = none), status ("left"), and the screen title and share text for the local player.
     */
    data class Player(
        val _id: String? = null,
        val un: String? = null,
        val pp: String? = null,
        val ppv1: String? = null,
        val rank: Int = 0,
        val score: Int = 0,
        val chips: Double = 0.0,
        val w: Int = 0,
        val status: String? = null,
        val screenTitle: String? = null,
        val shareMessage: String? = null
    )
}
