package unnamed

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import `in`.cyritro.core.utils.Constants

/** The app's shared Gson (ChallengeManager's). */
val gson: Gson
    get() = ChallengeManager.gson

/** The intent of the playing screen of the game (GameManager chooses it by the game's name). */
fun getGamePlayIntent(context: Context, gameName: String?): Intent =
    GameManager.getGamePlayIntent(context, gameName)

/** The game of a server game name, null when the name is unknown. */
fun toGameName(name: String): Constants.GAME_NAME? = GameManager.parse(name)

/** Shows a short toast; an empty message shows nothing. */
fun Context.showToast(message: String?) = ToastUtils.showToast(this, message)
