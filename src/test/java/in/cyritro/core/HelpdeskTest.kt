/*
 * Drives the helpdesk screens through the fixture's host. Each test first reaches the tickets list
 * from settings, then raises tickets, comments on them, or checks how the list and details screens
 * react to server answers. Helpers find views by their text or id through Host, read the dialog
 * that is showing, and type into the single EditText on the top screen. raise returns the ticket
 * number parsed from the confirmation dialog, or null when the server refused the ticket, and
 * later steps open a ticket's details by that number. Server state is changed through game.server
 * between UI steps.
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
import `in`.cyritro.core.helpdesk.TicketDetailsActivity
import `in`.cyritro.core.helpdesk.TicketsListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpdeskTest {
    private val game = GameFixture()
    /**
     * This is a getter, so every use reads game.host afresh rather than a value captured at
     * construction.
     */
    private val host get() = game.host

    @After
    fun stop() = game.stop()

    /**
     * A returning user goes home, then to settings (as the lobby's settings button opens it) and its
     * Helpdesk row.
     */
    private fun openHelpdesk() {
        game.start()
        // check, not assertTrue: a stall here throws IllegalStateException, which marks a setup
        // failure rather than a failure of the tested behaviour.
        check(host.runUntil { host.top is SelectNameAndLanguageActivity })
        // The first start only passes through onboarding; the second start is what reaches the
        // Dashboard.
        game.start()
        check(host.runUntil { host.top is Dashboard })
        host.launch(Intent(host.app, Activity_Dashboard_Setting::class.java))
        // runUntil keeps retrying the tap until the Helpdesk row exists and is tapped. The
        // empty-list text then confirms that the tickets list has loaded.
        check(host.runUntil { host.tap("Helpdesk") })
        check(host.runUntil { shows("You have no open tickets") })
    }

    /**
     * Returns false when no screen is on top, because a null top yields null, and null == true is
     * false.
     */
    private fun shows(text: String) = host.top?.let { Host.text(it).contains(text) } == true

    /**
     * Returns the text of the latest dialog only while it is showing; an absent or dismissed
     * dialog yields no text, so callers can use contains without null checks.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { Host.text(it) } ?: ""

    private fun type(text: String) {
        // Collects every EditText depth-first through the view tree. single() then fails the test
        // if the screen has none or more than one, so this helper only suits screens with one
        // input.
        fun edits(v: View): List<EditText> =
            if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { edits(v.getChildAt(it)) } else emptyList()
        edits(host.top!!.window.decorView).single().setText(text)
    }

    /** New ticket on the subtopic, with the description; the number it was raised under, or null. */
    private fun raise(subtopic: String, description: String): Long? {
        // Each wait needs both the expected screen and a successful click, so a tap on a screen
        // that is still loading is retried.
        assertTrue(host.runUntil { host.top is TicketsListActivity && host.click("newTicketBtn") })
        assertTrue(host.runUntil { host.top is NewTicketActivity && host.tap(subtopic) })
        type(description)
        host.click("Confirm")
        // Waits for either outcome: a success dialog mentions "raised", and a refusal dialog shows
        // an Okay button.
        assertTrue(host.runUntil { dialogText().contains("raised") || dialogText().contains("Okay") })
        // For example, "Your ticket #42 was raised" gives 42. A refusal has no match, so the
        // result stays null and its dialog is left open for the caller to read.
        val number = Regex("#(\\d+) was raised").find(dialogText())?.groupValues?.get(1)?.toLong()
        if (number != null) {
            // Only on success is the dialog dismissed and the list checked for the new number.
            host.click("OK")
            assertTrue(host.runUntil { host.top is TicketsListActivity && shows("#$number") })
        }
        return number
    }

    private fun openTicket(number: Long) {
        // Each row's text is the number, two spaces and the topic, so this helper only finds KYC
        // tickets.
        assertTrue(host.runUntil { host.tap("#$number  KYC") })
        assertTrue(host.runUntil { host.top is TicketDetailsActivity && shows("Ticket #$number") })
    }

    @Test
    fun raisesATicketAndSeesItInTheList() {
        openHelpdesk()
        assertTrue(host.runUntil { host.click("newTicketBtn") })
        assertTrue(host.runUntil { host.click("KYC") })
        // Confirming with an empty description must not leave the screen: a toast asks for the
        // query and NewTicketActivity stays on top.
        host.click("Confirm")
        assertEquals("Please write your query.", ShadowToast.getTextOfLatestToast())
        assertTrue(host.top is NewTicketActivity)

        type("My PAN card was rejected twice")
        host.click("Confirm")
        assertTrue(host.runUntil { dialogText().contains(Regex("Your ticket #\\d+ was raised")) })
        host.click("OK")
        assertTrue(host.runUntil { host.top is TicketsListActivity && shows("KYC") })
        assertTrue(shows("OPEN"))
        assertFalse(shows("You have no open tickets"))
        // the list brought back (as a later ticket brings it) while the closed tab shows: the open tab lists it once
        host.click("Closed")
        assertTrue(host.runUntil { !shows("OPEN") })
        // FLAG_ACTIVITY_SINGLE_TOP hands the intent to the existing list rather than creating a
        // new one. The list must then switch back to the open tab.
        host.launch(Intent(host.app, TicketsListActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        assertTrue(host.runUntil { shows("OPEN") })
        // Waits a further second so that any duplicate reload has time to add rows before the OPEN
        // labels are counted.
        host.run(1000)
        // Exactly one OPEN label means the ticket is listed once and was not duplicated by the
        // relaunch.
        assertEquals(1, Regex("OPEN").findAll(Host.text(host.top!!)).count())
    }

    @Test
    fun commentsOnTheTicketsThread() {
        openHelpdesk()
        // The !! fails the test at once if the server refused the ticket.
        val number = raise("KYC", "My PAN card was rejected twice")!!
        openTicket(number)
        assertTrue(shows("My PAN card was rejected twice"))

        // Sending an empty comment is refused with the same toast as an empty ticket.
        host.click("saveQueryBtn")
        assertEquals("Please write your query.", ShadowToast.getTextOfLatestToast())

        // an image from the gallery (the user grants access and picks it), through the crop screen
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The activity is captured before the picker opens, because the result has to be delivered
        // to this instance.
        val details = host.top as TicketDetailsActivity
        host.click("addAttachment")
        val picture = File(host.app.cacheDir, "pan.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32) + ByteArray(64)) }
        // Answers the picker intent that addAttachment started with RESULT_OK and the file's Uri,
        // as if the user had picked it.
        shadowOf(details).receiveResult(shadowOf(details).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
                // The attachment line uses the name attachment.jpg, not the name of the picked
                // file.
                assertTrue(host.runUntil { shows("Attached: attachment.jpg") })

        type("I uploaded it again today")
        host.click("saveQueryBtn")
        // After sending, the thread shows the comment followed by an image line, and the comment
        // box is cleared.
        assertTrue(host.runUntil { shows("I uploaded it again today\nAttached: img") && details.commentBox.text.isEmpty() })
    }

    @Test
    fun theServersRefusalsShowItsMessage() {
        openHelpdesk()
        // A description shorter than ten characters is refused, so raise returns null and the
        // refusal dialog stays up.
        assertEquals(null, raise("KYC", "Rejected"))
        assertTrue(dialogText().contains("Describe the problem in at least 10 characters"))
        host.click("Okay")
        assertTrue(host.runUntil { host.top is TicketsListActivity })

        // After three tickets are accepted and still open, the fourth raise below is refused.
        repeat(3) { raise("KYC", "My PAN card was rejected, ticket $it") }
        assertEquals(null, raise("KYC", "My PAN card was rejected once more"))
        assertTrue(dialogText().contains("You have too many open tickets"))
    }

    @Test
    fun aSolvedTicketIsClosedAndCanBeReopenedAClosedOneNot() {
        openHelpdesk()
        val solved = raise("KYC", "My PAN card was rejected twice")!!
        val closed = raise("KYC", "My Aadhaar card was rejected")!!
        // The server answers each ticket with a message and a status; both solved and closed
        // tickets leave the open tab.
        game.server.answerTicket(solved, "Your PAN card is verified now", "solved")
        game.server.answerTicket(closed, "Please upload a clearer picture", "closed")
        host.click("Closed")
        assertTrue(host.runUntil { shows("#$solved") && shows("#$closed") && !shows("OPEN") })

        openTicket(closed)
        assertTrue(shows("Please upload a clearer picture") && shows("CLOSED"))
        // A closed ticket offers neither reopening nor a send button.
        assertFalse(shows("Reopen this ticket") || shows("Send"))
        host.click("back")

        openTicket(solved)
        assertTrue(shows("Your PAN card is verified now") && shows("Reopen this ticket"))
        assertFalse(shows("Send"))
        // Reopening a solved ticket brings back the comment box, and sending a comment returns the
        // ticket to OPEN.
        host.click("Reopen this ticket")
        type("It shows as rejected again")
        host.click("saveQueryBtn")
        assertTrue(host.runUntil { shows("It shows as rejected again") })
        assertTrue(shows("OPEN"))
        assertFalse(shows("Reopen this ticket"))
    }
}
