package `in`.cyritro.core

import android.content.Intent
import androidx.viewbinding.ViewBinding

/**
 * Base of the three winner screens (Activity_Winner, ActivityTurboWinner, ActivityNinjaWinner).
 * They make sure their content view exists before wiring it, under the names below.
 */
abstract class WinnerSuperActivity<T : ViewBinding> : BaseActivityKotlin<T>() {
    fun initBinding() = setupContentView()

    fun setupUi() = setupContentView()

    fun openIntent(intent: Intent, finishCurrent: Boolean) = openActivity(intent, finishCurrent)
}
