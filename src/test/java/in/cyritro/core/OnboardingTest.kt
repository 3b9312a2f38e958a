/*
 * Walks a new guest through onboarding on Robolectric, with the step order taken from the app's
 * data store. newUser starts the app and waits for a fresh name and language screen; next clicks a
 * label and waits for a different activity on top. Each test reads flow() again after screens
 * change, because a language change replaces the stored flow. The first test records currentStep
 * at each screen and requires the stored steps to equal that list plus DASHBOARD. The other tests
 * check the name rules and the referral step against the server's answers.
 */
package `in`.cyritro.core

import android.app.Activity
import android.widget.RadioButton
import com.bros.block.GameFixture
import com.bros.block.Host
import com.bros.block.R
import `in`.cyritro.core.model.OnboardingSteps
import `in`.cyritro.core.utils.ZupeeApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import unnamed.GameManager
import java.util.Locale

/** A new user's first steps, from the start: name and language, walkthrough, referral, info graphic, congratulation. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val game = GameFixture()
    private val host = game.host
    private val locale = Locale.getDefault()

    @After
    fun stop() {
        game.stop()
        // A language choice changes the process's default locale, so it is put back for the next
        // test.
        Locale.setDefault(locale)
    }

    /**
     * The `!!` fails the test with an exception if the application has no data store yet.
     */
    private fun flow() = (host.app as ZupeeApplication).dataStore!!

    /**
     * A match must be a whole trimmed line of the screen's text, not a substring.
     */
    private fun shows(text: String) = host.runUntil { Host.text(host.top!!).lines().any { it.trim() == text } }

    private fun click(label: String) = assertTrue("no $label", host.runUntil { host.click(label) })

    /** Clicks and waits for the next screen. */
    private fun next(label: String): Activity {
        val before = host.top
        click(label)
        // `!==` compares instances, so a new activity of the same class also counts as the next
        // screen.
        assertTrue("nothing after $label", host.runUntil { host.top !== before })
        return host.top!!
    }

    /** A new guest from the start, at the first step. */
    private fun newUser(): SelectNameAndLanguageActivity {
        val before = host.top
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity && host.top !== before })
        return host.top as SelectNameAndLanguageActivity
    }

    @Test
    fun newUserGoesThroughTheServersStepsInOrderToHome() {
        val first = newUser()
        val steps = mutableListOf(flow().currentStep)
        val offered = flow()
        first.binding.nameInput.setText("Asha")
        first.binding.languageGroup.findViewWithTag<RadioButton>("hi").performClick()
        next("continueButton")
        // Another language: the flow is fetched again for it.
        assertNotSame(offered, flow())
        assertEquals("hi", flow().languageSelection?.defaultLanguage)
        assertEquals("Language switched to हिन्दी", ShadowToast.getTextOfLatestToast())
        steps += flow().currentStep
        // These two taps stay on the walkthrough; the third, once "Got it" shows, leads to a new
        // screen.
        click("btnNext")
        click("btnNext")
        assertTrue(shows("Got it"))
        next("btnNext")
        steps += flow().currentStep
        assertTrue(shows("Have a referral code?"))
        next("Skip")
        steps += flow().currentStep
        assertTrue(shows("How prizes work"))
        val congratulation = next("btnAction") as CongratulationActivity
        steps += flow().currentStep
        assertTrue(shows("Free tournaments are open to you; paid ones need a deposit."))
        assertEquals(R.drawable.congratulations_text_hindi,
            shadowOf(congratulation.binding.congratulationsImage.drawable).createdFromResId)
        assertTrue(next("continueButton") is Dashboard)
        // The five recorded steps followed by DASHBOARD must equal the server's full step list, in
        // order.
        assertEquals(flow().steps, steps + OnboardingSteps.DASHBOARD)
    }

    @Test
    fun nameIsRequiredAndTheServersRuleShows() {
        val screen = newUser()
        screen.binding.nameInput.setText("  ")
        click("continueButton")
        // Blank input is refused by the screen itself and shown in errorText, without a dialog.
        assertEquals("Please enter your name to continue.", screen.binding.errorText.text.toString())

        screen.binding.nameInput.setText("Al")
        click("continueButton")
        // A two-letter name passes the screen's own check, but the server's rule comes back in a
        // dialog and the user stays on the same screen.
        assertTrue(host.runUntil {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                ?.let { Host.text(it).contains("A name has 3 to 20 letters, digits or spaces") } == true
        })
        assertTrue(host.top === screen)
    }

    @Test
    fun referralCodeGetsTheServersAnswer() {
        newUser()
        // The first guest's referral code, read from the server by the stored user's _id.
        val friendsCode = game.server.referralCode(JSONObject(GameManager.getInstance().userStore.data).getString("_id"))
        // The app on another device: another new guest.
        game.newProcess()
        // Clearing the "login" preferences after the new process makes the next start register
        // another guest.
        host.app.getSharedPreferences("login", 0).edit().clear().commit()
        newUser()
        next("continueButton")
        repeat(3) { click("btnNext") }
        assertTrue(shows("Have a referral code?"))
        val referral = (host.top as ActivityWalkthrough).binding.layoutOnboarding.layoutReferral

        click("btnApply")
        // An empty code is refused with a toast before any request is made.
        assertEquals("Please enter a valid referral code.", ShadowToast.getTextOfLatestToast())
        referral.etReferralCode.setText("nope1")
        click("btnApply")
        assertTrue(shows("Wrong referral code"))

        referral.etReferralCode.setText("")
        // The lowercased code is accepted, and applying it disables the input.
        referral.etReferralCode.setText(friendsCode.lowercase())
        click("btnApply")
        assertTrue(shows("Referral code applied: referred by Guest 1"))
        assertFalse(referral.etReferralCode.isEnabled)
    }
}
