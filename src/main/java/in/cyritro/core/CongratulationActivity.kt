/*
 * Celebration screen for the free-to-gold onboarding step. It swaps the heading image for Hindi,
 * fills the continue texts from the application's data store when the store has free-to-gold info,
 * and plays an animation over a background that spins without end. Pressing continue marks
 * FREE_TO_GOLD done in the user session. The data store then routes to the next onboarding step,
 * or, when there is no store, the home screen opens with this screen's extras. finish drops any
 * callbacks and messages still queued on the handler.
 */
package `in`.cyritro.core

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.bros.block.R
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.ZupeeApplication
import org.json.JSONObject
import unnamed.ActivityCongratulationBinding
import unnamed.DeviceUtils
import unnamed.ErrorLogger
import unnamed.SoundPlayer
import unnamed.UserSession2

class CongratulationActivity : BaseActivityKotlin<ActivityCongratulationBinding>() {

    override fun inflateBinding(inflater: LayoutInflater): ActivityCongratulationBinding {
        return ActivityCongratulationBinding.inflate(inflater)
    }


    override fun finish() {
        super.finish()
        try {
            getMessageHandler()?.removeCallbacksAndMessages(null)
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any value other than "hi", including a missing extra (which defaults to "en"), keeps the
        // layout's default image.
        val language = intent.getStringExtra("languagePreference") ?: "en"

        if (language == "hi") {
            binding.congratulationsImage.setImageResource(R.drawable.congratulations_text_hindi)
        }

        val dataStore = (application as ZupeeApplication).dataStore

        val freeToGold = dataStore?.freeToGold
        // Each text falls back to its string resource only when its own field is null; without
        // step info, the layout's texts stay as they are.
        freeToGold?.let { stepInfo ->
            with(binding.continueMessageText) {
                text = stepInfo.continueMessage ?: getString(R.string.continue_to_checkout)
            }
            with(binding.continueButton) {
                text = stepInfo.continueBtnText ?: getString(R.string.continue_btn)
            }
        }

        binding.continueButton.setOnClickListener { onContinueClick(it) }

        binding.celebrationAnimation.playAnimation()
        // Both pivots are 0.5 relative to the view itself, so it turns about its own centre; a
        // full 0 to 360 degree turn at linear speed joins each repeat smoothly.
        val rotateAnim = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        // Set the duration, repeat count, and interpolator
        rotateAnim.duration = 5000 // 5 seconds per rotation
        rotateAnim.repeatCount = Animation.INFINITE // Infinite repeats
        rotateAnim.interpolator = LinearInterpolator()

        binding.rotatingBackground.startAnimation(rotateAnim)


    }


    private fun onContinueClick(view: View) {
        SoundPlayer.playClickSound()


        val dataStore = (application as ZupeeApplication).dataStore

        // The step is recorded before either navigation branch runs, so it is saved whichever way
        // the user leaves.
        UserSession2.saveOnboardingStatus(
            mapOf(
                /* key = */ OnboardingSteps.FREE_TO_GOLD.name to true
            )
        )

        if (dataStore != null) {
            dataStore.navigateToStep(
                context = this,
                step = dataStore.getNext(OnboardingSteps.FREE_TO_GOLD),
                bundle = intent.extras
            )
        } else {
            // getIntent() here supplies the extras this activity was started with, and they are
            // copied into the home intent.
            val intent = DeviceUtils.getHomeIntent(this).apply {
                putExtras(getIntent())
            }
            openActivity(intent, true)
        }
    }


    override fun handleMessage(msg: Message): Boolean {
        if (super.handleMessage(msg)) return true
        when (msg.what) {
            // A null obj turns into the text "null", which fails to parse; that failure and any
            // other parse error are logged rather than thrown.
            70 -> try {
                val data = JSONObject(
                    msg.obj.toString()
                )
                showMessage(data.optString("message"))
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
            }

            71 -> {
                refreshUserDetails()
            }
        }
        return false
    }


}
