/*
 * Listener added by parsePlayersInfo that sets the confetti view to GONE when the animation ends;
 * start, cancel and repeat do nothing, so a cancelled animation stays visible.
 */
package `in`.cyritro.core

import android.animation.Animator
import android.view.View

import unnamed.WinnerActivityBinding

class ConfettiEndListener(val binding: WinnerActivityBinding) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) {
        binding.lottieConfettiAnimation.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
