/*
 * Exercises the private-table screen reached from home's "Play with friends" widget.
 * playWithFriends registers a user with a verified phone and waits for the entry amounts to load.
 * friendsPhone closes the game socket, calls game.newProcess and clears the stored login and
 * session, so the next start is another user. The tests cover join codes checked locally and by
 * the server, and a created table joined through its share link by a second user. They also cover
 * a paid table that needs a balance and a confirmation, and header buttons that each open their
 * screen.
 */
package `in`.cyritro.core

import android.content.Intent
import android.net.Uri
import android.view.View
import com.bros.block.GameFixture
import com.bros.block.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.GameManager
import unnamed.UserSession2

@RunWith(RobolectricTestRunner::class)
class PlayWithFriendsTest {
    private val game = GameFixture()
    /**
     * A getter, so each use reads game.host again, including after game.newProcess().
     */
    private val host get() = game.host

    @After
    fun stop() = game.stop()

    private fun dialog(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    /** A new registered user at home, then its "Play with friends" widget: the private-table screen. */
    private fun playWithFriends(): PlayWithFriends {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.server.verifyPhone(UserSession2.getUserId(), "9876543210")
        game.start()
        assertTrue(host.runUntil { (host.top as? Dashboard)?.widgetRecycler?.let { host.tap("Play with friends", it) } == true })
        // A null amountArrayLayout counts as zero children, so the wait keeps going.
        assertTrue(host.runUntil { (host.top as? PlayWithFriends)?.amountArrayLayout?.childCount ?: 0 > 0 })
        return host.top as PlayWithFriends
    }

    /** The same app on a friend's phone: a new process, device and user. */
    private fun friendsPhone() {
        // autoReconnect is turned off before disconnecting, so the closed socket is not reopened.
        GameManager.getInstance().gameSocket?.apply { autoReconnect = false }?.disconnect()
        game.newProcess()
        for (prefs in listOf("login", "user_session")) host.app.getSharedPreferences(prefs, 0).edit().clear().commit()
    }

    @Test
    fun aFriendJoinsTheCreatedTableByItsShareLinkAndWrongCodesAreRefused() {
        val pwf = playWithFriends()
        pwf.joinRoomAmountEditText.setText("ZZ9") // too short to ask the server
        // The short code is refused at once, without waiting, and this message ends with a period.
        assertTrue(host.click("joinRoomBtn") && pwf.errorJoinCodeText.visibility == View.VISIBLE)
        assertEquals("Please enter a correct room code.", pwf.errorJoinCodeText.text.toString())
        pwf.joinRoomAmountEditText.setText("ZZZZ99")
        assertTrue(host.click("joinRoomBtn"))
        // A six-character code goes to the server, so its refusal is waited for; the server's text
        // has no trailing period.
        assertTrue(host.runUntil { pwf.errorJoinCodeText.visibility == View.VISIBLE })
        assertEquals("Please enter a correct room code", pwf.errorJoinCodeText.text.toString())

        assertTrue(host.click("createRoomRbtn") && host.click("createRoomBtn"))
        assertTrue(host.runUntil { host.top is PlayingScreen })
        assertEquals("CREATE_PWF_TABLE", host.top!!.intent.getStringExtra("en"))
        assertTrue(host.runUntil { dialog()?.let { Host.text(it) }?.contains("Share this code") == true })
        // The room code shown on the table must also appear in the share dialog.
        val code = (host.top as PlayingScreen).infoText
        assertTrue(Host.text(dialog()!!).contains(code))

        // the friend, registered on another phone, opens the shared link (a guest's link opens no table)
        friendsPhone()
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.server.verifyPhone(UserSession2.getUserId(), "9876543211")
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        // The link is started through Activity_splash, with the code as shareCode.
        game.start(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.example/pwf?screen=PWF&shareCode=$code"), host.app, Activity_splash::class.java))
        assertTrue(host.runUntil { host.top is PlayingScreen })
        assertEquals("PWF_FIND_TABLE_AND_JOIN", host.top!!.intent.getStringExtra("en"))
        assertTrue(host.runUntil { (host.top as PlayingScreen).infoText == code }) // seated: the table came
        // The link passed through a PlayWithFriends screen that carried the same code.
        assertTrue(host.launched.any { it is PlayWithFriends && it.intent.getStringExtra("shareCode") == code })
    }

    @Test
    fun aPaidTableNeedsTheBalanceAndItsEntryIsConfirmed() {
        playWithFriends()
        assertTrue(host.click("createRoomRbtn") && host.tap("₹10") && host.click("priceDistributionLink"))
        // the split of four players' entries (90% of 40)
        assertTrue(Host.text(dialog()!!).contains("Rank 1: 21.6\n   Rank 2: 10.8\n   Rank 3: 3.6"))
        host.click("back")
        assertTrue(host.click("createRoomBtn"))
        // no money: the deposit screen, for the entry
        assertTrue(host.runUntil { host.top is DepositActivity })
        // The entry of 10 is passed to the deposit screen as an int extra.
        assertEquals(10, host.top!!.intent.getIntExtra("entryFee", 0))
        host.click("back")
        assertTrue(host.runUntil { host.top is PlayWithFriends })

        // A balance of 25 covers the entry of 10, so the next tap asks for confirmation instead of
        // opening the deposit screen.
        game.server.setBalances(UserSession2.getUserId(), 25.0, 0.0, 0.0)
        assertTrue(host.click("createRoomBtn"))
        assertTrue(host.runUntil { dialog()?.let { Host.text(it) }?.contains("Join now at ₹10") == true } && host.tap("Confirm"))
        assertTrue(host.runUntil { host.top is PlayingScreen })
        // The join data sent to the table carries the entry as bv.
        assertTrue(host.top!!.intent.getStringExtra("data")!!.contains("\"bv\":10"))
    }

    @Test
    fun headerTapsOpenProfileNotificationsSettingsWalletHowToPlayReferAndDailyChallenge() {
        val pwf = playWithFriends()
        // (how-to-play closes itself at once without a video)
        fun opens(id: String, screen: Class<*>): Boolean {
            // After a second's pause, only activities launched after this click are searched, so
            // an earlier screen of the same class does not count.
            host.run(1000)
            val before = host.launched.size
            return host.click(id) && host.runUntil { host.launched.drop(before).any { screen.isInstance(it) } }
        }
        fun back() {
            // Back is pressed only when another screen is on top, since how-to-play may already
            // have closed.
            if (host.top !== pwf) host.click("back")
            assertTrue(host.runUntil { host.top === pwf })
        }
        assertTrue(opens("ivUserProfilePic", ProfileActivity::class.java))
        // The profile is opened with the user's id in its data extra.
        assertTrue(host.top!!.intent.getStringExtra("data")!!.contains(UserSession2.getUserId()))
        back()
        assertTrue(opens("ivNotification", Activity_Notifications::class.java))
        back()
        assertTrue(opens("btn_setting", Activity_Dashboard_Setting::class.java))
        back()
        assertTrue(opens("btnMagic", WalletActivity::class.java))
        back()
        assertTrue(opens("ivHowToPlay", Activity_HowToPlayVideo::class.java))
        back()
        assertTrue(opens("referEarnBtn", ActivityReferral::class.java))
        back()
        assertTrue(opens("dailyChallengeBtn", DailyChallengeActivity::class.java))
    }
}
