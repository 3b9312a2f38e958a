/*
 * Runs the app under Robolectric through GameFixture and checks the promo screens a returning
 * guest reaches from the Dashboard: referral, daily challenge, nudges and the two contests. Each
 * test calls home() first, opens a screen by tapping a label that is showing, and reads what it
 * shows or the intent it starts. roots(), shows() and tap() search the showing dialogs, newest
 * first, and then the top activity. nextStart() takes each started intent from Robolectric's
 * queue. Server state changes through game.server, and friendJoinsWith() does it through a second
 * WebSocket client acting as another device.
 */
package `in`.cyritro.core

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.bros.block.GameFixture
import com.bros.block.Host
import `in`.cyritro.core.utils.GenericCTAHandler
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ChallengeManager
import unnamed.CtaData
import unnamed.UserSession2
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Referral, daily challenge, nudges and contests, opened from home as a returning user does. */
@RunWith(RobolectricTestRunner::class)
class PromosTest {
    /**
     * Each test instance gets its own fixture, and stop() ends it after the test.
     */
    private val game = GameFixture()
    /**
     * A getter, so every use reads the fixture's current host.
     */
    private val host get() = game.host

    @After
    fun stop() = game.stop()

    /** A returning guest at home; the user's id. */
    private fun home(): String {
        // The first start of a new guest stops at the name and language screen. The second start
        // reaches the Dashboard, as a returning user's does.
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        // Read only once the Dashboard shows, after both starts.
        return UserSession2.getUserId()
    }

    /** The dialogs showing, the latest first, then the top screen. */
    private fun roots() = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().mapNotNull { it.window?.decorView } +
        listOfNotNull(host.top?.window?.decorView)

    /**
     * Polls until some root's whole text contains this text. A substring is enough, so "Join" also
     * matches a longer label.
     */
    private fun shows(text: String) = host.runUntil { roots().any { Host.text(it).contains(text) } }

    /** Taps what shows this text (a label inside a tile or tab taps the tile or tab): dialog first, then the screen. */
    private fun tap(text: String) {
        // Depth first, in child order: the first shown TextView whose whole text equals the label.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // On failure the message prints every root's text, separated by "--", so it shows what was
        // on screen.
        assertTrue("no $text on ${roots().joinToString("\n--\n") { Host.text(it) }}", shows(text))
        // Dialogs come before the screen in roots(), so a label in a dialog wins over the same
        // label behind it.
        var view = roots().firstNotNullOfOrNull { find(it) }
        // A label inside a tile or tab is not clickable itself, so the click goes to its nearest
        // clickable ancestor.
        while (view != null && !view.isClickable) view = view.parent as? View
        // If no ancestor is clickable, view is null here and the test fails.
        view!!.performClick()
    }

    /**
     * Reified T lets the check run on the real class of the top activity. The screen is returned
     * for tests that call its methods directly.
     */
    private inline fun <reified T : Activity> open(tile: String): T {
        tap(tile)
        assertTrue(host.runUntil { host.top is T })
        return host.top as T
    }

    /** The next screen the app asks for, taken before the host opens it. */
    private fun nextStart(): Intent {
        // Waits at most 10 s of wall time.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Also pops the for-result queue, so the two queues of started activities move
            // together.
            shadowOf(host.app).nextStartedActivity?.let { shadowOf(host.app).nextStartedActivityForResult; return it }
            // The sleep lets other threads such as server replies progress. idleFor then runs the
            // main looper's next 20 ms.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        throw AssertionError("no screen started")
    }

    /** An in-app call to action, as the server sends them. */
    private fun cta(screen: String, vararg params: Pair<String, String>) = ChallengeManager.gson.fromJson(
        JSONObject().put("type", "IN_APP").put("value", screen).put("params", JSONObject(params.toMap())).toString(), CtaData::class.java)

    /**
     * Compares only the latest toast, so a toast replaced by a later one does not match.
     */
    private fun toast(text: String) = host.runUntil { ShadowToast.getTextOfLatestToast() == text }

    /** A friend on another device: a new guest who applies this referral code; the friend's id. */
    private fun friendJoinsWith(code: String): String {
        // onMessage fills this queue from the socket's thread, and ask() drains it.
        val replies = LinkedBlockingQueue<JSONObject>()
        // The server address comes from the system property game.server.url.
        val friend = object : WebSocketClient(URI(System.getProperty("game.server.url"))) {
            override fun onOpen(handshake: ServerHandshake?) {}
            override fun onMessage(message: String) = replies.put(JSONObject(message))
            override fun onClose(code: Int, reason: String?, remote: Boolean) {}
            override fun onError(e: Exception?) {}
        }
        assertTrue(friend.connectBlocking(5, TimeUnit.SECONDS))
        // Sends {en, data} and returns the data of the first reply with the same en, skipping the
        // others. If nothing comes for 5 s the sequence ends and first() throws.
        fun ask(en: String, data: JSONObject): JSONObject {
            friend.send(JSONObject().put("en", en).put("data", data).toString())
            return generateSequence { replies.poll(5, TimeUnit.SECONDS) }.first { it.optString("en") == en }.getJSONObject("data")
        }
        // The login reply nests the user one level deeper: data.data._id.
        val id = ask("LOGIN", JSONObject().put("loginType", "guest").put("deviceId", "friend")).getJSONObject("data").getString("_id")
        // Redeeming the code must report success, or the friend is not counted.
        assertTrue(ask("REDEEM_REFERRAL_CODE", JSONObject().put("referralCode", code)).getBoolean("success"))
        friend.close()
        return id
    }

    @Test
    fun referralCodeShowsSharesAndListsTheFriendsWhoJoined() {
        // home() runs first, so the code is asked for once the user exists.
        val code = game.server.referralCode(home())
        open<ActivityReferral>("Refer friends")
        assertTrue(shows(code) && shows("Your friend gets") && shows("You get"))
        tap("Share")
        // The share intent is a chooser, and the real share is the intent in EXTRA_INTENT.
        val share = nextStart().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        tap("My referrals")
        assertTrue(shows("No friend has joined with your code yet."))

        // Two of three games played: the referral list reports progress as ": 2 of 3".
        val friend = friendJoinsWith(code)
        repeat(2) { game.server.gamePlayed(friend, "LUDO", false) }
        // Back, then open again, so the referral screen loads the list again with the friend in
        // it.
        host.click("back")
        open<ActivityReferral>("Refer friends")
        tap("My referrals")
        assertTrue(shows(": 2 of 3 games played"))

        host.click("back")
        assertTrue(host.runUntil { host.top is Dashboard })
        // A server-style CTA is handled directly on the Dashboard instead of through a tile.
        GenericCTAHandler(host.top!!, cta("TELEGRAM_REFERRAL")).handleCta()
        assertTrue(host.runUntil { host.top is TelegramReferralActivity } && shows(code))
        host.click("telegramShareButton")
        assertEquals("org.telegram.messenger", nextStart().`package`)
    }

    @Test
    fun dailyChallengeIsJoinedPlayedAndClaimedOnceMet() {
        // The same user id later gets three games on the server.
        val uid = home()
        open<DailyChallengeActivity>("Daily challenge")
        assertTrue(shows("Rounds: 0/3"))
        tap("Join")
        tap("Play now")
        // "Play now" asks for the FREE filter and then goes back to the Dashboard.
        assertEquals("FREE", nextStart().getStringExtra("Filter"))
        assertTrue(host.runUntil { host.top is Dashboard })

        // Three games meet the 3 rounds shown as "Rounds: 0/3" above.
        repeat(3) { game.server.gamePlayed(uid, "LUDO", false) }
        open<DailyChallengeActivity>("Daily challenge")
        assertTrue(shows("Challenge completed!"))
        tap("Claim reward")
        // Claiming opens the tournament lobby with a bonus text.
        val lobby = nextStart()
        assertEquals(ActivityTournamentLobby::class.java.name, lobby.component!!.className)
        assertEquals("Challenge complete", lobby.getStringExtra("bonusText"))

        assertTrue(host.runUntil { host.top is Dashboard })
        open<DailyChallengeActivity>("Daily challenge")
        // After the claim the challenge shows as claimed when opened again.
        assertTrue(shows("Reward claimed"))
    }

    @Test
    fun claimsBeforeJoiningOrBeforeTheGamesArePlayedAreRefused() {
        home()
        val screen = open<DailyChallengeActivity>("Daily challenge")
        assertTrue(shows("Join"))
        // Reads the challenge id from ChallengeManager's current value. The cast fails unless it
        // holds a Success.
        val id = ChallengeManager.dailyChallenges.current().let { (it as unnamed.Resource.Success).data.get_id() }
        // Calls the claim handler directly, since no claim button shows before the challenge is
        // joined.
        screen.onClaimReward(id)
        assertTrue(toast("Join the challenge first"))
        tap("Join")
        assertTrue(shows("Play now"))
        screen.onClaimReward(id)
        assertTrue(toast("Play 3 more games to complete the challenge"))
        // Both refusals leave the rounds at 0/3 and the same screen on top.
        assertTrue(shows("Rounds: 0/3") && host.top === screen)
    }

    @Test
    fun nudgePagesEndInTheirCtaOrTheUsageAccessRequest() {
        home()
        val nudge = open<ActivityNudgeEvent>("Complete your KYC")
        assertTrue(shows("Complete KYC"))
        // On the first page the previous button is hidden.
        assertEquals(View.INVISIBLE, nudge.prevButton.visibility)
        nudge.nextButton.performClick()
        // 200 ms for the page change. The next button is then hidden, which marks page 1 as the
        // last.
        host.run(200)
        assertEquals(1, nudge.pager.currentItem)
        assertEquals(View.INVISIBLE, nudge.nextButton.visibility)
        tap("Complete KYC")
        assertTrue(host.runUntil { host.top is KYCActivity })

        host.click("back")
        assertTrue(host.runUntil { host.top is ActivityNudgeEvent })
        host.click("back")
        assertTrue(host.runUntil { host.top is Dashboard })
        GenericCTAHandler(host.top!!, cta("NUDGE", "paramCode" to "APP_USAGE")).handleCta()
        assertTrue(host.runUntil { host.top is ActivityNudgeEvent })
        val usage = host.top as ActivityNudgeEvent
        val appOps = shadowOf(host.app.getSystemService(AppOpsManager::class.java))
        // Usage access is denied first, so the button asks for the settings screen.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.app.packageName, AppOpsManager.MODE_IGNORED)
        tap("Allow usage access")
        val settings = nextStart()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.action)
        // Access is granted before the settings result comes back, so the nudge then starts the
        // splash screen.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(usage).receiveResult(settings, Activity.RESULT_OK, null)
        assertEquals(Activity_splash::class.java.name, nextStart().component!!.className)
    }

    @Test
    fun contestShowsItsDatesOpensWhatsAppWhenInstalledAndThePrivacyPage() {
        home()
        val contest = open<ContestActivity>("Video contest")
        // The date in the text comes from the screen's own submissionDate.
        assertTrue(shows("Video bhjene ki last date " + contest.submissionDate + "."))
        tap("Send on WhatsApp")
        // Nothing resolves the WhatsApp intent yet, so the tap starts no screen.
        assertEquals(null, shadowOf(host.app).peekNextStartedActivity())

        val whatsapp = Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + contest.whatsappNumber)).setPackage("com.whatsapp")
        // Registers an activity for exactly this intent, so the next tap finds it installed.
        shadowOf(host.app.packageManager).addResolveInfoForIntent(whatsapp, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.whatsapp"; name = "com.whatsapp.Main" }
        })
        tap("Send on WhatsApp")
        assertEquals(whatsapp.data, nextStart().data)

        val link = contest.bottomTextView.text as Spanned
        // The bottom text holds one ClickableSpan, and it is clicked as a tap would.
        link.getSpans(0, link.length, ClickableSpan::class.java).single().onClick(contest.bottomTextView)
        // Fetches the opened URL and checks the page's heading.
        assertTrue(java.net.URL(nextStart().data.toString()).readText().contains("<h1>Privacy</h1>"))
    }

    @Test
    fun whatsAppContestSharesThenUploadsTheScreenshotToTheStandIn() {
        home()
        val first = open<WhatsAppContestActivity>("Share and win")
        // A dialog covers the screen at first, and "Close" dismisses it.
        tap("Close")
        tap("Upload screenshot")
        // An upload before any share is refused with a toast.
        assertTrue(toast("Share the banner or the text first"))
        // The image can be shared only once the banner has loaded.
        assertTrue(host.runUntil { first.bannerImage.drawable != null })
        tap("Share image")
        val image = nextStart()
        assertEquals("com.whatsapp" to "image/jpeg", image.`package` to image.type)
        assertEquals("content", image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        tap("Share text")
        val text = nextStart()
        assertEquals("com.whatsapp", text.`package`)
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Play with me! Use my referral code"))

        // Back, then open again, which brings the dialog back and needs "Close" again.
        host.click("back")
        val contest = open<WhatsAppContestActivity>("Share and win")
        tap("Close")
        tap("Upload screenshot")
        tap("Choose")
        val shot = File(host.app.filesDir, "status.jpg")
        // Writes a 40×40 JPEG with the JVM's ImageIO as the picked file.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot)
        // Delivers the picker's result as if the user chose the file.
        shadowOf(contest).receiveResult(ActivityResultContracts.GetContent().createIntent(contest, "image/*"),
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(shot)))
        assertTrue(shows("status.jpg"))
        tap("Upload")
        // One upload counts as one day out of seven.
        assertTrue(shows("Shares received: 1 of 7 days"))

        tap("Close")
        open<WhatsAppContestActivity>("Share and win")
        assertTrue(shows("Day 1"))
        tap("Upload screenshot")
        // A second upload on the same day is refused.
        assertTrue(toast("You uploaded today's shares"))
    }
}
