package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import `in`.cyritro.core.ActivityTournamentLobby
import `in`.cyritro.core.ActivityWalkthrough
import `in`.cyritro.core.CongratulationActivity
import `in`.cyritro.core.SelectNameAndLanguageActivity
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.Constants
import org.json.JSONObject

/**
 * An onboarding flow from the server (Gson model; the app's, or one game's from its GameInfo): the
 * steps in order, and the texts of each step's screen. navigateToStep opens a step's screen and
 * makes it the current step; the screens ask getNext for the step after theirs. A flow whose steps
 * are done ends at home, or, for a game's onboarding, with the caller's callback.
 */
class OnboardingFlow {
    var steps: List<OnboardingSteps> = emptyList()
    /** The step whose screen was opened last (the walkthrough screen shows it). */
    var currentStep: OnboardingSteps? = null
    var languageSelection: LanguageSelectionConfig? = null
    var walkthrough: Walkthrough? = null
    var referral: Referral? = null
    var infoGraphic: InfoGraphic? = null
    var freeToGold: FreeToGold? = null

    /** A game's onboarding (started from the game's lobby), and that game. */
    @Transient
    private var gameOnBoarding: Boolean = false
    @Transient
    private var gameName: Constants.GAME_NAME? = null

    fun setGameOnBoarding(gameOnBoarding: Boolean) {
        this.gameOnBoarding = gameOnBoarding
    }

    fun setGameName(gameName: Constants.GAME_NAME?) {
        this.gameName = gameName
    }

    fun getStart(): OnboardingSteps? = steps.firstOrNull()

    /** The step after this one, or null when it is the last (or not in the flow). */
    fun getNext(step: OnboardingSteps?): OnboardingSteps? {
        val index = steps.indexOf(step)
        return if (index >= 0 && index + 1 < steps.size) steps[index + 1] else null
    }

    /**
     * Opens the step's screen with the extras given. A null step ends the flow: the callback is
     * told, or else an onboarding screen gives way to home. An onboarding screen that navigates
     * closes itself.
     */
    @JvmOverloads
    fun navigateToStep(context: Context, step: OnboardingSteps?, bundle: Bundle?, callback: OnboardingCallback? = null) {
        val fromOnboardingScreen = context is SelectNameAndLanguageActivity || context is ActivityWalkthrough ||
            context is CongratulationActivity
        if (step == null) {
            currentStep = null
            when {
                callback != null -> callback.onComplete()
                fromOnboardingScreen && !gameOnBoarding -> open(context, DeviceUtils.getHomeIntent(context), bundle, true)
            }
            return
        }
        currentStep = step
        val intent = when (step) {
            OnboardingSteps.LANGUAGE_SELECTION -> Intent(context, SelectNameAndLanguageActivity::class.java).apply {
                val login = GameManager.getInstance().userStore.getData()
                putExtra("data", JSONObject().put("data", if (login != null) JSONObject(login) else JSONObject()).toString())
            }
            OnboardingSteps.WALKTHROUGH, OnboardingSteps.REFERRAL, OnboardingSteps.INFO_GRAPHIC ->
                Intent(context, ActivityWalkthrough::class.java).apply {
                    if (gameOnBoarding) gameName?.let { putExtra("gameName", it.name) }
                }
            OnboardingSteps.FREE_TO_GOLD -> Intent(context, CongratulationActivity::class.java)
            OnboardingSteps.TOURNAMENT_LOBBY -> Intent(context, ActivityTournamentLobby::class.java).putExtra("SignUp", true)
            OnboardingSteps.DASHBOARD -> DeviceUtils.getHomeIntent(context).putExtra("SignUp", true)
            else -> DeviceUtils.getHomeIntent(context)
        }
        open(context, intent, bundle, fromOnboardingScreen)
    }

    private fun open(context: Context, intent: Intent, bundle: Bundle?, finishCurrent: Boolean) {
        // The step's own extras win over those passed along.
        val own = intent.extras
        if (bundle != null) intent.putExtras(bundle)
        if (own != null) intent.putExtras(own)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        if (finishCurrent && context is Activity) context.finish()
    }

    /** The referral step: its info widget, the code (already applied or not) and the button text. */
    data class Referral(
        val next: String? = null,
        val infoWidget: InfoWidget? = null,
        val isAlreadyApplied: Boolean? = null,
        val code: String? = null,
        val message: String? = null
    )

    data class InfoWidget(
        val title: String? = null,
        val subtitle: String? = null,
        val colors: InfoWidgetColors? = null,
        val tiles: List<InfoTile>? = null
    )

    data class InfoWidgetColors(val titleColor: String? = null, val subtitleColor: String? = null)

    /** The info-graphic step: picture URL, header and button text. */
    data class InfoGraphic(val infoGraphic: String? = null, val header: String? = null, val next: String? = null)

    /** The free-to-gold step's texts. */
    data class FreeToGold(val continueMessage: String? = null, val continueBtnText: String? = null)
}
