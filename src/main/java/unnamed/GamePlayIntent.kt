package unnamed

import android.content.Context
import android.content.Intent

/** Same as GameManager.getGamePlayIntent (the playing screen of the game named). */
fun getGamePlayIntent(context: Context, gameName: String?): Intent = GameManager.getGamePlayIntent(context, gameName)
