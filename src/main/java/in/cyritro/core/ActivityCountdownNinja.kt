package `in`.cyritro.core

import `in`.cyritro.core.utils.Constants

/**
 * The Ninja game's countdown and matchmaking: the Turbo countdown screen, joining Ninja (GameRouter
 * and the Ninja result screen open it with the extras ltid, cgrid and np).
 */
class ActivityCountdownNinja : ActivityCountdownTurbo() {
    override val game = Constants.GAME_NAME.NINJA
}
