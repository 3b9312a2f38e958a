/*
 * These tests drive the app through GameFixture's Host and its server, then check the wallet
 * screen's text, its dialogs, toasts and activity results. openWallet starts the app twice. The
 * first start runs until the name-and-language screen, after which UserSession2 has the user id;
 * the balances, and the phone for a registered user, are then set on the server for that id. The
 * second start reaches Dashboard, and the wallet is opened from there. The helpers poll with
 * host.runUntil, so each waits for the screen to change and gives false if it never does.
 */
package `in`.cyritro.core

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.bros.block.GameFixture
import com.bros.block.Host
import com.google.android.gms.auth.api.credentials.Credential
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.UserSession2

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val game = GameFixture()
    private val host = game.host

    /**
     * Runs after every test, even one whose assertion failed, so the fixture that openWallet
     * started is always stopped.
     */
    @After
    fun stop() = game.stop()

    /**
     * A returning user with these balances on the stand-in opens the wallet: a registered one (verified phone) from
     * home's balance, a guest (logged out by home's) from the lobby's.
     */
    private fun openWallet(deposits: Double = 0.0, winnings: Double = 0.0, bonus: Double = 0.0, guest: Boolean = false): WalletActivity {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        // A verified phone is what makes the user registered; a guest skips this step and keeps
        // its guest login.
        if (!guest) game.server.verifyPhone(UserSession2.getUserId(), "9876543210")
        game.server.setBalances(UserSession2.getUserId(), deposits, winnings, bonus)
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        // A guest reaches the wallet through the Ludo lobby instead. The lobby must list items
        // before its wallet balance view is tapped.
        if (guest) assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Ludo", it) } == true } &&
            host.runUntil { (host.top as? ActivityTournamentLobby)?.displayItems?.isNotEmpty() == true })
        assertTrue(reach("walletBalanceTv") { host.top is WalletActivity })
        return host.top as WalletActivity
    }

    private fun shows(text: String) = host.runUntil { Host.text(host.top!!).contains(text) }

    /**
     * Gives "" when no dialog is showing, so dialogShows keeps polling instead of failing on null.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { Host.text(it) } ?: ""

    private fun dialogShows(text: String) = host.runUntil { dialogText().contains(text) }

    private fun type(hint: String, text: String) {
        // Collects the EditTexts depth-first through nested ViewGroups. first then throws if no
        // field has the hint, and the !! calls fail when there is no dialog.
        fun edits(v: View): List<EditText> = if (v is EditText) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { edits(g.getChildAt(it)) } } ?: emptyList()
        edits(ShadowDialog.getLatestDialog().window!!.decorView).first { it.hint == hint }.setText(text)
    }

    /** Clicks the view until the click has its effect (home takes a tap once the user's data is in). */
    private fun reach(label: String, done: () -> Boolean) = host.runUntil { done() || host.click(label) && false }

    private fun openDeposit(amount: String): DepositActivity {
        assertTrue(host.click("addCoinsButton") && host.runUntil { host.top is DepositActivity })
        val deposit = host.top as DepositActivity
        // Waiting for the WELCOME5 coupon text shows that the deposit screen has its data before
        // the amount is typed.
        assertTrue(shows("WELCOME5"))
        deposit.binding.amountInput.setText(amount)
        return deposit
    }

    @Test
    fun walletShowsTheServersBalancesInfoAndEntries() {
        val wallet = openWallet(deposits = 30.0, winnings = 50.0, bonus = 20.0)
        // The three balances add up: 30 + 50 + 20 gives ₹100.
        assertTrue(host.runUntil { wallet.balanceTextView.text.toString() == "₹100" })
        // deposits, winnings and bonus show in the added, actual and bonus views, in the order
        // setBalances takes them.
        assertEquals(listOf("₹30", "₹50", "₹20"), listOf(wallet.addedCoinsTextView, wallet.actualCoinsTextView, wallet.bonusCoinsTextView).map { it.text.toString() })
        assertTrue(host.runUntil { wallet.bannerLayout.visibility == View.VISIBLE })

        assertTrue(reach("bonusCoinLayout") { dialogText().contains("Bonus money") })
        host.click("back")
        assertTrue(host.click("transactionsLyt2") && host.runUntil { host.top is ActivityTransactionHistory })
        host.click("back")
        // === checks that back returned to the same wallet instance, not a new one.
        assertTrue(host.runUntil { host.top === wallet } && host.click("referMoneyBtn") && host.runUntil { host.top is ActivityReferral })
    }

    @Test
    fun aDepositIsNeverPaidAndLeavesTheBalance() {
        val wallet = openWallet(deposits = 30.0)
        val deposit = openDeposit("100")
        // The click sits inside the poll, so it repeats until the options screen is on top and
        // "UPI" takes the tap.
        assertTrue(host.click("addCashButton") && host.runUntil { host.top is DepositOptionsActivity && host.click("UPI") })
        assertTrue(host.runUntil { host.click("UPI ID") })
        assertTrue(dialogShows("Payment failed") && dialogText().contains("No payment was received"))

        host.click("OK")
        assertTrue(host.runUntil { host.top === deposit })
        val result = shadowOf(deposit).resultIntent
        // The default is true, so a missing extra fails the test as well: both extras must be
        // present and false.
        assertFalse(result.getBooleanExtra("isSuccess", true) || result.getBooleanExtra("isTransactionSuccessful", true))
        host.click("back")
        assertTrue(host.runUntil { host.top === wallet })
        host.click("back")
        // Reopening the wallet reads the balance again. ₹30 shows that the unpaid deposit of 100
        // added nothing.
        assertTrue(host.runUntil { host.top is Dashboard } && reach("walletBalanceTv") { host.top is WalletActivity })
        assertTrue(host.runUntil { (host.top as WalletActivity).addedCoinsTextView.text.toString() == "₹30" })
    }

    @Test
    fun theDepositScreensRefuseAMissingAmountOneOverTheLimitAndACouponForAnotherMethod() {
        openWallet()
        val deposit = openDeposit("")
        assertTrue(host.click("addCashButton") && shows("Enter the amount to add."))

        deposit.binding.amountInput.setText("20000")
        assertTrue(host.click("addCashButton"))
        // 20000 is above the 10000 bound, so the deposit screen stays on top and shows a toast
        // instead.
        assertTrue(host.runUntil { host.top === deposit && ShadowToast.getTextOfLatestToast() == "Deposit between Rs 10 and Rs 10000" })

        deposit.binding.amountInput.setText("100")
        assertTrue(host.click("UPI10: 10% bonus on a UPI deposit") && host.click("addCashButton"))
        assertTrue(host.runUntil { host.top is DepositOptionsActivity && host.click("Cards") })
        // The coupon was picked for UPI, but cards were chosen, so the coupon is refused.
        assertTrue(host.runUntil { host.click("Debit or credit card") } && shows("The coupon does not apply to this payment method."))
        assertTrue(host.click("Change") && host.runUntil { host.top === deposit })
    }

    @Test
    fun aWithdrawalWaitsForTheRightOtp() {
        val wallet = openWallet(winnings = 60.0, guest = true)
        // A guest has no phone, so withdrawing asks to verify one first.
        assertTrue(host.click("withdrawMoneyBtn") && dialogShows("Verify your phone number"))
        type("Phone number", "12345")
        // "12345" has only five digits, so it is rejected before any OTP is sent.
        assertTrue(host.click("Send OTP") && dialogShows("Please enter a valid phone number."))
        // The phone's number hint (Play services' picker, request 1001) fills the number in.
        val hint = Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build())
        wallet.onActivityResult(1001, Activity.RESULT_OK, hint)
        assertTrue(host.click("Send OTP") && dialogShows("OTP sent to +919876543210"))

        val otp = game.server.otpFor("9876543210")
        // This picks a code that surely differs from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        type("One-time password", if (otp == "000000") "111111" else "000000")
        assertTrue(host.click("Verify") && dialogShows("Wrong OTP"))
        assertTrue(host.top === wallet)
        type("One-time password", otp)
        assertTrue(host.click("Verify") && host.runUntil { host.top is WithdrawAmountActivity })

        // The phone is known now: withdraw opens straight away.
        host.click("back")
        assertTrue(host.runUntil { host.top === wallet } && host.click("withdrawMoneyBtn") && host.runUntil { host.top is WithdrawAmountActivity })
        // The second withdrawal opens the amount screen with no phone dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
