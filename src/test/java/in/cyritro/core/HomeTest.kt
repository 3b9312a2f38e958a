/*
 * Exercises the home Dashboard: its widget grid, header, banners, live games row, and the dialog
 * that explains why the user left the last table. Each test goes through home(), which starts the
 * fixture twice to pass onboarding, can register the user on the server in between, and waits
 * until the widget list has items. opens() waits a second before clicking because home ignores
 * faster repeated taps, then waits for the target screen. Other tests call Dashboard members
 * directly or point the server URL system property at an unreachable address to force a failure.
 */
package `in`.cyritro.core

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bros.block.GameFixture
import com.bros.block.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import unnamed.ChallengeManager
import unnamed.DashboardWidget
import unnamed.GameManager
import unnamed.UserSession2

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val game = GameFixture()
    private val host get() = game.host

    @After
    fun stop() = game.stop()

    /** A returning user at home with its widgets; registered: a verified phone (no guest) and Rs 170. */
    private fun home(registered: Boolean = true): Dashboard {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        if (registered) {
            game.server.verifyPhone(UserSession2.getUserId(), "9876543210")
            game.server.setBalances(UserSession2.getUserId(), 100.0, 50.0, 20.0)
        }
        game.start()
        // Waits on the adapter's item count rather than just the screen, since the widgets arrive
        // after the Dashboard is already on top.
        assertTrue(host.runUntil { ((host.top as? Dashboard)?.widgetRecycler?.adapter?.itemCount ?: 0) > 0 })
        return host.top as Dashboard
    }

    private fun items(list: ViewGroup) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * first throws when no child's trimmed text equals the title, which fails the test.
     */
    private fun titled(list: ViewGroup, title: String) = items(list).first { Host.text(it).trim() == title }

    private fun opens(view: View, screen: Class<*>): Boolean {
        host.run(1000) // home's taps are one a second at most
        view.performClick()
        return host.runUntil { screen.isInstance(host.top) }
    }

    private fun back(home: Dashboard) {
        host.click("back")
        // The === check requires the same Dashboard instance to come back, not a new one.
        assertTrue(host.runUntil { host.top === home })
    }

    @Test
    fun widgetsOpenTheirGameLobbyOrRunTheirCallToAction() {
        val home = home()
        // The widget grid is laid out on 60 spans, and the placeholder stays hidden once widgets
        // have loaded.
        assertEquals(60, (home.widgetRecycler.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, home.placeholderView.visibility)
        // Lists the widget titles in display order; every widget view here is a TextView.
        assertEquals("Ludo Ninja Turbo Play with friends Daily challenge Share and win Refer friends Complete your KYC Video contest",
            items(home.widgetRecycler).joinToString(" ") { (it as TextView).text })

        assertTrue(opens(titled(home.widgetRecycler, "Ninja"), ActivityTournamentLobby::class.java))
        // The lobby receives the game in the gameName extra, in upper case.
        assertEquals("NINJA", host.top!!.intent.getStringExtra("gameName"))
        back(home)
        assertTrue(opens(titled(home.widgetRecycler, "Play with friends"), PlayWithFriends::class.java))
    }

    @Test
    fun headerShowsBalanceTickerBannersAndLiveGames() {
        val home = home()
        assertEquals("₹170", home.walletBalanceView.text.toString())
        assertEquals(View.GONE, home.notificationCountView.visibility)
        // The ticker and the banner adapter are filled in after home shows, so they are polled.
        assertTrue(host.runUntil { home.tickerView.text.startsWith("Next: ") && home.bannersPager.adapter != null })
        assertEquals(View.VISIBLE, home.bannerLayout.visibility)
        assertEquals(3, home.bannersPager.adapter!!.itemCount) // add money, daily challenge, refer
        assertEquals(3, home.bannersIndicators.tabCount)

        // The live games are listed in order, and tapping one passes its upper-case name just as a
        // widget does.
        assertEquals(listOf("Ludo", "Ninja", "Turbo"), items(home.liveGamesView).map { Host.text(it).trim() })
        assertTrue(opens(titled(home.liveGamesView, "Turbo"), ActivityTournamentLobby::class.java))
        assertEquals("TURBO", host.top!!.intent.getStringExtra("gameName"))
    }

    @Test
    fun headerTapsOpenNotificationsProfileAndWallet() {
        val home = home()
        assertTrue(opens(home.notificationIcon, Activity_Notifications::class.java))
        back(home)
        assertTrue(opens(home.profileImage, ProfileActivity::class.java))
        // The profile screen receives a data extra that contains the user's id.
        assertTrue(host.top!!.intent.getStringExtra("data")!!.contains(UserSession2.getUserId()))
        back(home)
        assertTrue(opens(home.walletBalanceView, WalletActivity::class.java))
    }

    @Test
    fun aGuestTappingProfileIsSignedOutAndBackHome() {
        val home = home(registered = false)
        // A guest has no profile: the tap logs an error, and a fresh Dashboard opens in place of
        // the profile.
        home.profileImage.performClick()
        assertTrue(host.runUntil { host.top is Dashboard && host.top !== home })
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").any { it.msg.startsWith("Clicked on Profile and user was not logged in") })
        assertFalse(host.top is ProfileActivity)
    }

    @Test
    fun widgetWithAnUnknownCallToActionDoesNothingAndIsLogged() {
        val home = home()
        // Builds a widget from JSON whose call-to-action type the home does not handle.
        val widget = ChallengeManager.gson.fromJson(
            """{"id": "AR", "title": "Soon", "payload": {"cta": {"type": "AR_GAME", "value": "LUDO"}}}""",
            DashboardWidget::class.java)
        // Clearing the log first means the IllegalArgumentException check below only sees what
        // this click logs.
        ShadowLog.clear()
        home.onWidgetClicked(home.widgetRecycler, widget)
        host.run(500)
        assertSame(home, host.top)
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").any { it.throwable is IllegalArgumentException })
    }

    @Test
    fun placeholderShowsWhenTheWidgetsCannotBeLoaded() {
        home()
        val url = System.getProperty("game.server.url")
        System.setProperty("game.server.url", "ws://127.0.0.1:1") // the widget request's own connection fails
        try {
            // A new Dashboard instance makes its own widget request against the unreachable URL.
            val again = host.launch(Intent(host.app, Dashboard::class.java)) as Dashboard
            assertTrue(host.runUntil { again.placeholderView.visibility == View.VISIBLE })
            assertEquals(View.GONE, again.widgetRecycler.visibility)
        } finally {
            System.setProperty("game.server.url", url)
        }
    }

    @Test
    fun homeTellsWhyTheUserLeftTheLastTable() {
        home()
        val state = GameManager.getInstance()
        // Sets one leave reason, resets the state, relaunches home, and returns the text of the
        // newest dialog. The reason therefore has to survive reset.
        fun dialogAfterGame(leave: GameManager.() -> Unit): String {
            state.leave()
            state.reset() // as a game screen does when the user is off the table
            host.launch(Intent(host.app, Dashboard::class.java))
            host.run(300)
            return Host.text(ShadowDialog.getLatestDialog().window!!.decorView)
        }
        assertTrue(dialogAfterGame { ownerLeft = true }.contains("You were removed from the table."))
        assertTrue(dialogAfterGame { autoLeft = true }.contains("Time out"))
        assertTrue(dialogAfterGame { errorCode = 7; errorMessage = "The table is full" }.contains("The table is full"))
        // Once home has shown its dialog, the pending error is cleared: errorCode is back to -1
        // and hasPendingError is false.
        assertEquals(-1, state.errorCode)
        assertFalse(state.hasPendingError)
    }
}
