package unnamed

/** Reply to a challenge-game (CG) join, Message 2805. */
class JoinResponse {
    /** {"success", "ltid", "cgrid", "maxNumberOfPlayers", "entryFee", "error"} (Gson model). */
    data class JoinResult(
        val success: Boolean = false,
        val ltid: Long = 0,
        val cgrid: Long = 0,
        val maxNumberOfPlayers: Int = 0,
        val entryFee: Int = 0,
        val error: String? = null
    )
}
