/*
 * Checks screens reached from home with a registered user whose state is set on game.server:
 * profile stats and balance, referral redemption, avatar choice and camera upload. It also covers
 * settings rows, notifications and how-to-play videos. home() starts the app twice around the
 * server changes and waits on the dashboard. tap clicks a view and waits for a live activity of
 * the expected class, while row and widget find list items by their text. friend opens its own
 * WebSocket to the server as another guest device, so referral codes and notifications come from
 * real requests.
 */
package `in`.cyritro.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import com.bros.block.GameFixture
import com.bumptech.glide.request.Request
import com.bros.block.Host
import `in`.cyritro.core.utils.Constants.GAME_NAME
import `in`.cyritro.core.utils.ZupeeApplication
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import unnamed.GameConfigManager
import unnamed.GameManager
import unnamed.LanguageUtils
import unnamed.UserSession2
import java.io.File
import java.net.URI
import java.net.URL
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

/** Profile, avatar, settings, notifications, how-to-play video and web pages, reached from home. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val game = GameFixture()
    /**
     * Read on each use, so it always gives game.host as it is at that moment.
     */
    private val host get() = game.host
    private val locale = Locale.getDefault()
    private val app get() = host.app as ZupeeApplication

    @After
    fun stop() {
        game.stop()
        Locale.setDefault(locale) // a language change sets the process's default
    }

    /** A returning user at home; registered: a verified phone (no guest), Rs 170, 3 games played, 2 won. */
    private fun home(): Dashboard {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        val id = UserSession2.getUserId()
        game.server.verifyPhone(id, "9876543210")
        // 100 + 50 + 20 make the ₹170 the profile shows.
        game.server.setBalances(id, 100.0, 50.0, 20.0)
        // Two wins and one loss give the profile's 3 played, 2 won and 1 lost.
        listOf(true, true, false).forEach { game.server.gamePlayed(id, "LUDO", it) }
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        host.run(1000) // home takes a tap a second at most
        return host.top as Dashboard
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> tap(view: View, screen: Class<T>): T {
        view.performClick()
        // A finishing activity of that class does not count; the failure message names the
        // activity on top.
        assertTrue("no ${screen.simpleName} on ${host.top}", host.runUntil { screen.isInstance(host.top) && !host.top!!.isFinishing })
        return host.top as T
    }

    private fun profile(home: Dashboard): ProfileActivity =
        tap(home.profileImage, ProfileActivity::class.java).also { p -> assertTrue(host.runUntil { p.magicButton.text.isNotEmpty() }) }

    private fun widget(home: Dashboard, title: String): View =
        home.widgetRecycler.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.first { Host.text(it).trim() == title }

    private fun settings(friends: PlayWithFriends): Activity_Dashboard_Setting =
        tap(friends.findViewById(com.bros.block.R.id.btn_setting), Activity_Dashboard_Setting::class.java)

    private fun Activity_Dashboard_Setting.row(text: String): View {
        val at = settingItems.indexOfFirst { it.text == text }
        // Scrolling first makes the row's view holder exist; otherwise
        // findViewHolderForAdapterPosition gives null and `!!` fails.
        recyclerView.scrollToPosition(at)
        host.run(100)
        return recyclerView.findViewHolderForAdapterPosition(at)!!.itemView
    }

    private fun video(root: View): VideoView? = when (root) {
        is VideoView -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { video(root.getChildAt(it)) }
        else -> null
    }

    private fun toasted(text: String) = host.runUntil { ShadowToast.getTextOfLatestToast() == text }

    /** Another player's device: logs in as a new guest on the lobby socket, sends a request, gives its login. */
    private fun friend(device: String, request: String? = null, data: JSONObject = JSONObject()): JSONObject {
        // Frames arrive on the socket's own thread and are handed over through this queue.
        val frames = LinkedBlockingQueue<JSONObject>()
        val socket = object : WebSocketClient(URI(game.server.socketUrl())) {
            override fun onOpen(handshake: ServerHandshake) {}
            override fun onMessage(message: String) { frames.add(JSONObject(message)) }
            override fun onClose(code: Int, reason: String?, remote: Boolean) {}
            override fun onError(e: Exception) {}
        }
        assertTrue(socket.connectBlocking(10, SECONDS))
        fun ask(name: String, body: JSONObject): JSONObject {
            socket.send(JSONObject().put("en", name).put("data", body).toString())
            // Frames with another event name are dropped; a 10-second wait with no frame gives
            // null, and `!!` fails the test.
            while (true) frames.poll(10, SECONDS)!!.takeIf { it.getString("en") == name }?.let { return it.getJSONObject("data") }
        }
        // The login reply nests the user under a second data key.
        val login = ask("LOGIN", JSONObject().put("loginType", "guest").put("deviceId", device)).getJSONObject("data")
        if (request != null) ask(request, data)
        // Closes the socket so the device leaves before the test goes on.
        socket.closeBlocking()
        return login
    }

    @Test
    fun profileShowsTheUsersGamesCoinsAndPayoutDetails() {
        val profile = profile(home())
        assertEquals("My profile", profile.titleView.text.toString())
        assertEquals(UserSession2.getUserName(), profile.userNameView.text.toString())
        assertEquals(listOf("3Played", "2Won", "1Lost"), listOf(profile.gamesPlayedView, profile.gamesWonView, profile.gamesLostView)
            .map { it.text.toString().replace("\n", "") })
        assertEquals("₹170", profile.magicButton.text.toString())
        assertEquals("+919876543210", profile.phoneView.text.toString())
        assertEquals("Complete your KYC to withdraw larger amounts", profile.kycStatusText.hint.toString()) // KYC allowed: a hint and the verify button
        assertEquals(View.VISIBLE, profile.editAvatarIcon.visibility)

        tap(profile.verifyKycButton, KYCActivity::class.java)
        host.click("back")
        tap(profile.addBankButton, AddBankAccountActivity::class.java)
        host.click("back")
        tap(profile.addUpiButton, AddUpiIdActivity::class.java)
        host.click("back")
        host.run(1000)
        tap(profile.magicButton, WalletActivity::class.java)
    }

    @Test
    fun referralCodeIsRedeemedFromTheProfileOrRefusedWithTheServersError() {
        // The friend logs in first, as Guest 1, and its code is read from the server by its _id.
        val code = game.server.referralCode(friend("friend").getString("_id"))
        val profile = profile(home())
        assertEquals(View.VISIBLE, profile.referralLayout.visibility)

        profile.referralCodeInput.setText("NOPE12")
        profile.redeemCodeView.performClick()
        // A wrong code leaves the referral layout on screen.
        assertTrue(toasted("Wrong referral code"))
        assertEquals(View.VISIBLE, profile.referralLayout.visibility)

        // Surrounding spaces and lower case are both accepted.
        profile.referralCodeInput.setText(" ${code.lowercase()} ")
        profile.redeemCodeView.performClick()
        assertTrue(toasted("Referral code applied: referred by Guest 1"))
        assertEquals(View.GONE, profile.referralLayout.visibility)
        // The session's user detail records who referred the user.
        assertTrue(host.runUntil { app.sessionManager.userDetail.referredBy == "Guest 1" })
    }

    @Test
    fun avatarPickedInTheProfileShowsOnHome() {
        val home = home()
        val profile = profile(home)
        val avatars = tap(profile.profilePic, Activity_AvatarSelection::class.java)
        // There are six avatars, and the second is marked Free.
        assertTrue(host.runUntil { avatars.recyclerView.childCount == 6 })
        assertEquals("Free", Host.text(avatars.recyclerView.getChildAt(1)).lines().first().trim())

        avatars.recyclerView.getChildAt(1).findViewById<View>(com.bros.block.R.id.frmImageContainer).performClick()
        assertTrue(host.runUntil { host.top === profile })
        val url = GameManager.getInstance().profilePicture
        // Picking the second avatar sets avatar-2 as the profile picture.
        assertTrue(url.endsWith("/images/avatar-2.png"))
        host.click("back")
        // Home's picture is loaded (Glide) from the avatar's URL.
        assertTrue(host.runUntil {
            (home.profileImage.getTag(com.bros.block.R.id.glide_custom_view_target_tag) as? Request)
                ?.let { it.isComplete && it.toString().contains("[model=$url,") } == true
        })
    }

    @Test
    fun photoFromTheCameraIsUploadedAsTheAvatar() {
        val profile = profile(home())
        val avatars = tap(profile.profilePic, Activity_AvatarSelection::class.java)
        avatars.findViewById<View>(com.bros.block.R.id.btnCamera).performClick()
        // The camera app writes its shot (30 x 20, red) into the app's file behind the URI it was given, and answers.
        File(host.app.filesDir, "app-share/ludo_photo.jpg").outputStream().use {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The result answers a TakePicture intent with RESULT_OK and no data, so the photo is
        // found only through the file.
        shadowOf(avatars).receiveResult(TakePicture().createIntent(host.app, Uri.EMPTY), Activity.RESULT_OK, null)
        // The picture URL changes to one containing /files/, the uploaded copy.
        assertTrue(host.runUntil { host.top === profile && GameManager.getInstance().profilePicture.contains("/files/") })
        val uploaded = URL(GameManager.getInstance().profilePicture).openStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(30, uploaded.width)
        // Once downloaded and decoded, the image is 30 wide and red at (15, 10), the middle of 30
        // by 20.
        assertEquals(Color.RED, uploaded.getPixel(15, 10))
    }

    @Test
    fun settingsSwitchSoundAndAlertsOpenProfileFaqMoreAndChangeTheLanguage() {
        val friends = tap(widget(home(), "Play with friends"), PlayWithFriends::class.java)
        val settings = settings(friends)
        assertFalse(settings.settingItems.any { it.text == "Show Feature Config" || it.text == "Open Logger" }) // staff only
        // The current states are read first, so each click must flip them whatever they started
        // as.
        val sound = UserSession2.isSoundOn()
        val alerts = UserSession2.isGameAlertsOn()
        settings.row("Sound").performClick()
        settings.row("Game alerts").performClick()
        assertEquals(!sound, UserSession2.isSoundOn())
        assertEquals(!alerts, UserSession2.isGameAlertsOn())

        tap(settings.row("My profile"), ProfileActivity::class.java)
        host.click("back")
        assertTrue(host.runUntil { host.top === settings }) // one profile screen, though home opens it too
        tap(settings.row("More"), SettingsMoreOptionsActivity::class.java)
        host.click("back")
        val faq = tap(settings.row("FAQ"), WebviewActivity::class.java)
        // The FAQ page loaded is the URL from analyticsHelper.faqs.
        assertEquals(app.analyticsHelper.faqs, shadowOf(faq.webView).lastLoadedUrl)
        host.click("back")
        assertTrue(host.runUntil { host.top === friends }) // the FAQ took the settings' place

        // Settings are opened again from the friends screen, since the FAQ replaced them.
        settings(friends).row("Language").performClick()
        assertTrue(toasted("Language switched to Hindi"))
        assertEquals("hi", LanguageUtils.getLanguage(host.app))
        // Both the stored language and the process's default locale become "hi".
        assertEquals("hi", Locale.getDefault().language)
        assertTrue(host.runUntil { host.top is Activity_splash }) // the app starts again in the new language
    }

    @Test
    fun notificationsAreReadClearedOneByOneAndAll() {
        val home = home()
        // Uses the user's own code; two friend devices redeem it, giving two notifications.
        val code = game.server.referralCode(UserSession2.getUserId())
        listOf("friend1", "friend2").forEach { friend(it, "REDEEM_REFERRAL_CODE", JSONObject().put("referralCode", code)) }

        var inbox = tap(home.notificationIcon, Activity_Notifications::class.java)
        assertTrue(host.runUntil { inbox.mRecyclerView.childCount == 2 })
        assertTrue(Host.text(inbox).contains("Guest 2 joined with your referral code"))
        tap(inbox.mRecyclerView.getChildAt(0), WalletActivity::class.java) // read: a referral opens the wallet
        // Opening the wallet from a notification finishes the inbox.
        assertTrue(inbox.isFinishing)
        host.click("back")
        assertTrue(host.runUntil { host.top === home })
        // Pauses, as after home(), before the icon is tapped again.
        host.run(1000)

        inbox = tap(home.notificationIcon, Activity_Notifications::class.java)
        assertTrue(host.runUntil { inbox.mRecyclerView.childCount == 2 })
        // cancelButton on the first row removes only that notification.
        inbox.mRecyclerView.getChildAt(0).findViewById<View>(com.bros.block.R.id.cancelButton).performClick()
        assertTrue(host.runUntil { inbox.mRecyclerView.childCount == 1 })
        host.run(1000)
        // After another pause, clear all empties the list and shows noNotificationLayout.
        inbox.btnClearAll.performClick()
        assertTrue(host.runUntil { inbox.noNotificationLayout.visibility == View.VISIBLE })
        host.click("back")
        assertTrue(host.runUntil { host.top === home })
        host.run(1000)

        inbox = tap(home.notificationIcon, Activity_Notifications::class.java)
        assertEquals(View.VISIBLE, inbox.noNotificationLayout.visibility) // the server cleared them too
    }

    @Test
    fun howToPlayPlaysTheConfiguredVideoAndAGamesLobbyItsOwn() {
        val home = home()
        fun plays(screen: Activity_HowToPlayVideo): String {
            // Waits until the screen has a VideoView anywhere in its window.
            assertTrue(host.runUntil { video(screen.window.decorView) != null })
            val video = video(screen.window.decorView)!!
            // Fires the prepared callback by hand; the screen must then start playback.
            shadowOf(video).onPreparedListener.onPrepared(null) // the player has the file
            assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
            // The URI the video view was given is what the screen plays.
            return shadowOf(video).videoURIString
        }
        // Home's button plays the app-wide URL from analyticsHelper.
        assertEquals(app.analyticsHelper.howToPlayVideoFileUrl, plays(tap(home.howToPlayButton, Activity_HowToPlayVideo::class.java)))
        host.click("back")
        assertTrue(host.runUntil { host.top === home })
        host.run(1000)

        val lobby = tap(widget(home, "Ninja"), ActivityTournamentLobby::class.java)
        // The Ninja config must be loaded before its lobby's button is tapped, so its URL can be
        // compared.
        assertTrue(host.runUntil { GameConfigManager.hasConfig(GAME_NAME.NINJA) })
        val url = plays(tap(lobby.findViewById(com.bros.block.R.id.ivHowToPlay), Activity_HowToPlayVideo::class.java))
        // The lobby plays the Ninja config's own video URL, not the app-wide one.
        assertEquals(GameConfigManager.getConfig(GAME_NAME.NINJA)!!.remoteConfig.howToPlayVideoFileUrl, url)
        assertTrue(url.endsWith("how-to-play-ninja.mp4"))
    }
}
