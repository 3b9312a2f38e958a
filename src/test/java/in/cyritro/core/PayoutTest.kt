/*
 * Checks withdrawals, saved payout accounts and KYC on Robolectric, setting the user's state on
 * game.server and reading results from screens, dialogs and toasts. openWallet starts the app once
 * to create the user, verifies a phone and sets winnings on the server, then starts again to reach
 * home and open the wallet. openWithdraw, type and withdraw then drive the withdraw screen. Most
 * steps chain a wait for a dialog's text with a click on its button through `&&`, so the click is
 * only tried once the text shows. The last test goes from the profile through a KYC submission
 * with a gallery picture.
 */
package `in`.cyritro.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.bros.block.GameFixture
import com.bros.block.Host
import `in`.cyritro.core.helpdesk.NewTicketActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.UserSession2

@RunWith(RobolectricTestRunner::class)
class PayoutTest {
    private val game = GameFixture()
    private val host = game.host

    @After
    fun stop() = game.stop()

    /** A registered user (verified phone) with these winnings on the stand-in opens the wallet from home. */
    private fun openWallet(winnings: Double) {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.server.verifyPhone(UserSession2.getUserId(), "9876543210")
        // Winnings go in the second balance; the other two are zero.
        game.server.setBalances(UserSession2.getUserId(), 0.0, winnings, 0.0)
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        // The lambda clicks walletBalanceTv on each pass until the wallet is on top; `&& false`
        // keeps a successful click from ending the wait.
        assertTrue(host.runUntil { host.top is WalletActivity || host.click("walletBalanceTv") && false })
    }

    private fun openWithdraw() = assertTrue(host.runUntil { host.top is WithdrawAmountActivity || host.click("withdrawMoneyBtn") && false })

    /**
     * Unlike dialogShows, this checks the top activity's text, and any substring matches.
     */
    private fun shows(text: String) = host.runUntil { Host.text(host.top!!).contains(text) }

    /**
     * Gives empty text when no dialog is showing, so a wait on it just keeps polling.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { Host.text(it) } ?: ""

    private fun dialogShows(text: String) = host.runUntil { dialogText().contains(text) }

    private fun toastShows(text: String) = host.runUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun type(hint: String, text: String) {
        // Depth-first walk of the view tree that collects every EditText, including those in
        // nested groups.
        fun edits(v: View): List<EditText> = if (v is EditText) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { edits(g.getChildAt(it)) } } ?: emptyList()
        // The first field whose hint equals the given one gets the text; no match throws and fails
        // the test.
        edits(host.top!!.window.decorView).first { it.hint == hint }.setText(text)
    }

    /** Types the amount on the withdraw screen and withdraws it to the option (paytmNumberLayout, bankDetailsLayout, upi_layout). */
    private fun withdraw(amount: String, option: String = "paytmNumberLayout") {
        type("Amount", amount)
        // Clicking a payout option picks where the money goes before the withdraw button is
        // pressed.
        host.click(option)
        host.click("withdrawButton")
    }

    @Test
    fun withdrawsWinningsSeesThemPendingInThePassbookAndIsAskedForKycAtTheConfiguredCount() {
        openWallet(500.0)
        openWithdraw()
        withdraw("100")
        assertTrue(dialogShows("Withdraw 100 to +919876543210?") && host.click("OK"))
        // After the confirmation, the pending message names the same payout number.
        assertTrue(dialogShows("Your withdrawal of Rs 100 to Paytm +919876543210 is pending.") && host.click("OK"))
        assertTrue(host.runUntil { host.top is WalletActivity })
        // The passbook row shows the amount with a minus sign and a pending state.
        assertTrue(host.click("transactionsLyt2") && shows("WITHDRAWAL") && shows("Pending") && shows("₹-100"))
        // A tap on the row raises a helpdesk ticket about it.
        assertTrue(host.tap("WITHDRAWAL") && host.runUntil { host.top is NewTicketActivity })
        // Presses back until the wallet is on top again.
        assertTrue(host.runUntil { host.top is WalletActivity || host.click("back") && false })

        // The third withdrawal is the configured count: the next one asks for KYC first.
        repeat(2) {
            openWithdraw()
            withdraw("50")
            assertTrue(dialogShows("Withdraw 50") && host.click("OK") && dialogShows("is pending") && host.click("OK"))
            assertTrue(host.runUntil { host.top is WalletActivity })
        }
        // The wallet opened again shows the winnings left.
        host.click("back")
        assertTrue(host.runUntil { host.top is Dashboard } && host.runUntil { host.top is WalletActivity || host.click("walletBalanceTv") && false })
        // 500 in winnings less 100, 50 and 50 leaves ₹300.
        assertTrue(host.runUntil { (host.top as WalletActivity).actualCoinsTextView.text.toString() == "₹300" })
        openWithdraw()
        // The fourth attempt shows the KYC prompt instead of the amount form.
        assertTrue(shows("Complete your KYC") && shows("PAN card"))
        assertTrue(host.click("buttonProceedKyc") && host.runUntil { host.top is KYCActivity })
    }

    @Test
    fun aWithdrawalAndAKycApprovalShowOnTheScreensAlreadyOpen() {
        openWallet(640.0)
        val wallet = host.top as WalletActivity
        openWithdraw()
        withdraw("205")
        assertTrue(dialogShows("Withdraw 205") && host.click("OK") && dialogShows("is pending") && host.click("OK"))
        // 640 less 205 is 435; the wallet kept open behind the withdraw screen must show this
        // without being reopened.
        assertTrue(host.runUntil { host.top === wallet && wallet.actualCoinsTextView.text.toString() == "₹435" })
        openWithdraw()
        assertTrue(shows("Withdrawable balance: ₹435"))
        assertTrue(host.runUntil { host.top is Dashboard || host.click("back") && false })
        val home = host.top as Dashboard
        // Home, also already open, shows the same new balance.
        assertEquals("₹435", home.walletBalanceView.text.toString())
        // The reviewer approves the KYC while the profile shows.
        assertTrue(host.runUntil { host.top is ProfileActivity || home.profileImage.performClick() && false })
        val profile = host.top as ProfileActivity
        // The status changes on the server while the profile is on top, and the open screen must
        // follow it.
        game.server.setKycStatus(UserSession2.getUserId(), "APPROVED")
        assertTrue(host.runUntil { profile.kycStatusText.text.toString() == "Your KYC is complete" && profile.verifyKycButton.visibility == View.GONE })
    }

    @Test
    fun amountsOutsideTheLimitsAreRefusedWithTheScreensMessageAndOneNeedingKycAsksForIt() {
        openWallet(20000.0)
        openWithdraw()
        withdraw("20")
        // 20 is below the minimum and 15000 is above the maximum; each brings a dialog that is
        // dismissed before the next try.
        assertTrue(dialogShows("The minimum withdrawal is ₹50.") && host.click("OK"))
        withdraw("15000")
        assertTrue(dialogShows("The maximum withdrawal is ₹10,000.") && host.click("OK"))
        withdraw("30000")
        // 30000 exceeds both the maximum and the 20000 balance, and the answer is the balance
        // toast, not the maximum dialog.
        assertTrue(toastShows("The amount is more than your withdrawable balance."))
        withdraw("1000")
        // 1000 is inside the limits and covered by the balance, yet it needs KYC first.
        assertTrue(dialogShows("Verify your identity to withdraw your winnings.") && dialogText().contains("Aadhaar card"))
        assertTrue(host.click("Continue") && host.runUntil { host.top is KYCActivity })
        // No withdrawal in this test ever reached a pending dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().count { Host.text(it.window!!.decorView).contains("is pending") })
    }

    @Test
    fun addsABankAccountAndAUpiIdAMalformedOneRefusedAndWithdrawsToIt() {
        openWallet(500.0)
        openWithdraw()
        assertTrue(host.click("buttonAddBankAccount") && host.runUntil { host.top is AddBankAccountActivity })
        type("Account holder name", "Ravi Kumar")
        type("IFSC code", "sbin0001234")
        type("Account number", "123456789012")
        // The confirmation differs in its last digit, so proceed is refused.
        type("Confirm account number", "123456789013")
        assertTrue(host.click("proceedButton") && toastShows("The account numbers do not match."))
        type("Confirm account number", "123456789012")
        // The saved account is shown masked, with only its last four digits visible.
        assertTrue(host.click("proceedButton") && dialogShows("Bank account XXXXXXXX9012 added") && host.click("OK"))
        assertTrue(host.runUntil { host.top is WithdrawAmountActivity } && shows("XXXXXXXX9012"))

        assertTrue(host.click("buttonAddVPA") && host.runUntil { host.top is AddUpiIdActivity })
        type("UPI ID (name@bank)", "ravi.kumar@ok1")
        // A malformed ID is refused with a toast, and the user stays on the screen.
        assertTrue(host.click("proceedButton") && toastShows("Please enter a valid UPI ID."))
        type("UPI ID (name@bank)", "Ravi.Kumar@okaxis")
        assertTrue(host.click("proceedButton") && dialogShows("Your UPI ID request was received.") && host.click("OK"))
        // The accepted ID is shown in lower case on the withdraw screen.
        assertTrue(host.runUntil { host.top is WithdrawAmountActivity } && shows("ravi.kumar@okaxis"))

        withdraw("100", "upi_layout")
        // upi_layout selects the saved ID as the destination.
        assertTrue(dialogShows("Withdraw 100 to ravi.kumar@okaxis?") && host.click("OK"))
        assertTrue(dialogShows("Your withdrawal of Rs 100 to ravi.kumar@okaxis is pending."))
    }

    @Test
    fun submitsKycFromTheProfileWithAPictureFromTheGalleryAndAMissingFieldIsRefused() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.server.verifyPhone(UserSession2.getUserId(), "9876543210")
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        val home = host.top as Dashboard
        assertTrue(host.runUntil { host.top is ProfileActivity || home.profileImage.performClick() && false })
        // Clicks btnVerifyKyc on each pass until the KYC screen is on top.
        assertTrue(host.runUntil { host.top is KYCActivity || host.click("btnVerifyKyc") && false })
        val kyc = host.top as KYCActivity
        assertTrue(host.runUntil { host.tap("PAN card") } && shows("PAN card details"))
        type("Name as on the card", "Ravi Kumar")
        type("Date of birth (dd/mm/yyyy)", "01/01/1990")
        host.click("proceedButton")
        // A bad PAN is refused on the form, and no status sheet has been shown.
        assertTrue(shows("Enter a valid PAN, e.g. ABCDE1234F") && kyc.kycStatusSheet == null)
        type("PAN number", "ABCDE1234F")

        // A picture from the gallery (the user grants access and picks it), through the crop screen.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        assertTrue(host.click("kyc_document") && host.runUntil { host.click("Choose from gallery") })
        // A small file in the cache directory serves as the picked picture.
        val picture = File(host.app.cacheDir, "pan.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32) + ByteArray(64)) }
        // Waits for the picker to be launched for a result, then answers it with RESULT_OK and the
        // file's URI.
        assertTrue(host.runUntil { shadowOf(kyc).peekNextStartedActivityForResult() != null })
        shadowOf(kyc).receiveResult(shadowOf(kyc).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // "Remove" showing means the picture was attached to the form.
        assertTrue(host.runUntil { shows("Remove") })

        // The picture goes up to the stand-in's signed URL, then the details: the server takes them only with the upload.
        host.click("proceedButton")
        // The success dialog contains Done, and Okay returns to the profile.
        assertTrue(dialogShows("Success") && dialogText().contains("Done"))
        assertTrue(host.click("Okay") && host.runUntil { host.top is ProfileActivity })
        host.click("back")
        assertTrue(host.runUntil { host.top is ProfileActivity || home.profileImage.performClick() && false })
        // When reopened, the profile no longer offers Verify KYC.
        assertTrue(host.runUntil { !Host.text(host.top!!).contains("Verify KYC") })
    }
}
