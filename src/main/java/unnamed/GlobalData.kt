package unnamed

import com.google.gson.Gson

/** Same as ChallengeManager (its gson, daily-challenge status and challenge rounds). */
object GlobalData {
    val gson: Gson
        get() = ChallengeManager.gson

    val dailyChallengeStatus
        get() = ChallengeManager.challengeStatus

    fun updateChallengeRounds(dcId: String, totalRounds: Int, completedRounds: Int) =
        ChallengeManager.saveRounds(dcId, totalRounds, completedRounds)
}
