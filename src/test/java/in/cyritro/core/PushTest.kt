/*
 * Checks what a tapped notification opens, and how a returning phone user starts. push() builds
 * the messaging service with Robolectric, gives it a RemoteMessage and waits for a new
 * notification. It then returns the intent saved in that notification's content intent, and
 * game.start(intent) starts the app with it. Each test starts once as a new guest first.
 */
package `in`.cyritro.core

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.bros.block.GameFixture
import com.google.firebase.messaging.RemoteMessage
import `in`.cyritro.core.helpdesk.TicketDetailsActivity
import `in`.cyritro.core.service.MyFirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.UserSession2

/** What a tapped push opens, and a returning user's start. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val game = GameFixture()
    /**
     * Read once, unlike PromosTest's getter.
     */
    private val host = game.host

    @After
    fun stop() = game.stop()

    /** A Firebase push with these data: the intent its notification opens when tapped (the pushes before it not tapped yet). */
    private fun push(data: Map<String, String>): Intent {
        val notes = shadowOf(host.app.getSystemService(NotificationManager::class.java))
        // The last notification so far, so a new one counts even if it looks the same.
        val last = notes.allNotifications.lastOrNull()
        // A title and body are added to every push's data.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data + ("title" to "Hello") + ("body" to "Tap to see")).build())
        // CleverTap shows its own pushes off the main thread
        assertTrue(host.runUntil { notes.allNotifications.lastOrNull().let { it != null && it !== last } })
        // The intent wrapped in the PendingIntent, which is what a tap would send.
        return shadowOf(notes.allNotifications.last().contentIntent).savedIntent
    }

    @Test
    fun aTappedPushOpensTheTicketOrThePageItNames() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        // The push intent goes to the second start of the same guest.
        game.start(push(mapOf("type" to "6", "ticketId" to "HD-5521")))
        assertTrue(host.runUntil { host.top is TicketDetailsActivity })
        assertEquals("HD-5521", host.top!!.intent.getStringExtra("ticketId"))

        // The page URL points at the test server's HTTP address.
        val page = game.server.httpUrl() + "/pages/privacy"
        game.start(push(mapOf("type" to "5", "url" to page)))
        assertTrue(host.runUntil { host.top is WebviewActivity })
        assertEquals(page, host.top!!.intent.getStringExtra("webviewUrl"))
    }

    @Test
    fun aTappedCleverTapPushOpensTheGameSplashWhichOpensTheLobbyItNames() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        val tap = push(mapOf("wzrk_pn" to "true", "wzrk_id" to "m1", "nt" to "Turbo tonight", "nm" to "Join now", "type" to "1", "gameName" to "TURBO"))
        game.start(tap)
        assertTrue(host.runUntil { (host.top as? ActivityTournamentLobby)?.gameName?.toString() == "TURBO" })
    }

    @Test
    fun aReturningPhoneUserIsSignedInAtOnceAndASharedLinkOpensItsScreen() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        // Verified on the server, so the next start signs in without the login screen.
        game.server.verifyPhone(UserSession2.getUserId(), "9876543210")
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        // the next start, from a shared link: no tap on the login screen
        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("com.bros.block://join?screen=PWF&shareCode=QX7K2M"), host.app, Activity_splash::class.java))
        // Back on the screen the link opens, then tries Cancel until a dialog offering it is
        // clicked.
        host.click("back")
        assertTrue(host.runUntil { host.click("Cancel") })
        assertTrue(host.runUntil { host.top is PlayWithFriends })
        // The link's share code ends up in the join field.
        assertEquals("QX7K2M", (host.top as PlayWithFriends).joinRoomAmountEditText.text.toString())
    }
}
