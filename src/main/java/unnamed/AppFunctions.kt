package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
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

/**
 * A background for a checkable button: the drawable, with the highlight drawn over it while the
 * button is checked.
 */
fun makeDrawable(context: Context, @DrawableRes res: Int, highlight: Drawable?): Drawable {
    val base = ContextCompat.getDrawable(context, res)
    val states = StateListDrawable()
    if (base != null && highlight != null) {
        states.addState(intArrayOf(android.R.attr.state_checked), LayerDrawable(arrayOf(base, highlight)))
    }
    if (base != null) {
        states.addState(intArrayOf(), base.constantState?.newDrawable(context.resources)?.mutate() ?: base)
    }
    return states
}
