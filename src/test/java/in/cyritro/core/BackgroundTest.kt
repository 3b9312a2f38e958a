package `in`.cyritro.core

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.EditText
import com.bros.block.GameFixture
import com.bros.block.Host
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.CleverTapInstanceConfig
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.Status
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import `in`.cyritro.core.service.MyFirebaseMessagingService
import `in`.cyritro.core.utils.MIPushReceiver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import unnamed.AnalyticsLogger
import unnamed.GameManager
import unnamed.OtpDialog
import unnamed.OtpListener
import unnamed.TournamentNavigator
import unnamed.UserSession2

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val game = GameFixture()
    private val host = game.host
    /**
     * Both getters read again on each access, so they always see the notification manager's
     * current state and the latest notification under that id.
     */
    private val notifications get() = shadowOf(host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val shown get() = notifications.getNotification(617)

    @After
    fun stop() = game.stop()

    /** A push message handed to the app's messaging service, as Play services' broadcast brings it. */
    private fun push(vararg data: Pair<String, String>) {
        // The intent is handed straight to the service instance that the host holds, with every
        // pair as a string extra, so no broadcast delivery is involved.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        data.forEach { intent.putExtra(it.first, it.second) }
        (host.services[MyFirebaseMessagingService::class.java] as MyFirebaseMessagingService).handleIntent(intent)
    }

    private lateinit var splashIntent: Intent

    /** Taps the notification and goes on from the splash (Play services' dialogs cancelled) to the login. */
    private fun tapToLogin(): Activity_Login {
        // The count of launched activities is taken before the tap, so only activities started by
        // this tap are searched below.
        val before = host.launched.size
        shown.contentIntent.send()
        assertTrue(host.runUntil { host.top is Activity_splash })
        // The splash intent is kept so tests can check the extras that reached the splash as well
        // as those that reached the login.
        splashIntent = host.top!!.intent
        // The two steps are clicked in order, each one waiting until its view shows.
        for (step in listOf("back", "Cancel")) assertTrue(host.runUntil { host.click(step) })
        // a returning guest is signed in at once: the login may have passed on already
        assertTrue(host.runUntil { host.launched.drop(before).any { it is Activity_Login } })
        // The login is found in the launched list, not at the top, because for a signed-in guest
        // the app may already have gone past it.
        return host.launched.drop(before).first { it is Activity_Login } as Activity_Login
    }

    @Test
    fun pushShowsNotificationThatOpensSplashWithItsExtras() {
        push("title" to "Ticket answered", "body" to "See the reply", "type" to "6", "ticketId" to "T42")
        assertEquals("Ticket answered", shadowOf(shown).contentTitle)
        assertEquals("See the reply", shadowOf(shown).contentText)

        val login = tapToLogin()
        // The type comes into the splash as an int extra, while the login gets all the fields as
        // one JSON string under "notification".
        assertEquals(6, splashIntent.getIntExtra("type", 0))
        val payload = JSONObject(login.intent.getStringExtra("notification")!!)
        assertEquals(6, payload.getInt("type"))
        assertEquals("T42", payload.getString("ticketId"))
    }

    @Test
    fun pushWithoutItsTypeOrCountShowsNothingAndCustomCleverTapPushIsTheApps() {
        // Two pushes that the app should drop: one with no type, and one of type 8 that carries no
        // count. Neither may leave a notification.
        push("title" to "No type", "body" to "x")
        push("title" to "Share count", "body" to "x", "type" to "8")
        assertNull(shown)

        // With useCustomNotification set, a CleverTap-marked push is shown by the app itself under
        // its own id.
        push("wzrk_pn" to "true", "useCustomNotification" to "1", "title" to "Custom", "body" to "x", "type" to "1", "ltid" to "7")
        assertEquals("Custom", shadowOf(shown).contentTitle)
    }

    @Test
    fun alarmOfTheLobbyShowsTheReminderWhileTheAppIsAway() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        val startsAt = System.currentTimeMillis() + 15 * 60_000
        // The alarm is set for 15 minutes ahead, and the alarm manager shadow must hold it at
        // exactly that trigger time.
        TournamentNavigator.scheduleAlarm(host.top, false, 4242L, startsAt, false, 0, "LUDO")
        val alarms = shadowOf(host.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(startsAt, alarm.triggerAtTime)

        // The app is sent home first, because the reminder shows only while the app is away.
        host.home()
        // Firing the alarm's PendingIntent delivers the reminder broadcast just as the alarm
        // manager would.
        alarm.operation!!.send()
        assertTrue(host.runUntil { shown != null })
        assertEquals("Your tournament is starting", shadowOf(shown).contentTitle)

        val model = JSONObject(tapToLogin().intent.getStringExtra("notification")!!)
        assertEquals(1, model.getInt("type"))
        // ltid is scheduled as a long but comes back as a string in the notification JSON.
        assertEquals("4242", model.getString("ltid"))
        assertEquals("LUDO", model.getString("gameName"))
    }

    @Test
    fun alarmIsDroppedWhileTheAppShowsOrWhenMeantForAnotherUser() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        val reminder = Intent(host.app, `in`.cyritro.core.utils.AlarmReceiver::class.java)
            .putExtra("_id", UserSession2.getUid()).putExtra("title", "Starting").putExtra("ltid", "1")
        host.app.sendBroadcast(reminder)
        host.run(300)
        assertNull(shown)

        host.home()
        // A copy of the same reminder addressed to another user id is dropped even while the app
        // is away.
        host.app.sendBroadcast(Intent(reminder).putExtra("_id", "someone-else"))
        host.run(300)
        assertNull(shown)
    }

    /**
     * The wallet's phone check before a first withdrawal, with the wallet's requests to the server,
     * opened over the screen showing (the wallet screen needs the server's app config, not served yet).
     */
    private fun otpDialog(): Pair<OtpDialog, List<EditText>> {
        // The listener forwards each OTP request to the server through AnalyticsLogger.send under
        // its own tag; the verified and skipped callbacks do nothing.
        val dialog = OtpDialog(host.top, object : OtpListener {
            override fun onVerified(success: Boolean) {}
            override fun onVerifyOtp(request: JSONObject) { AnalyticsLogger.send(request, "VERIFY_OTP") }
            override fun onRequestOtp(request: JSONObject) { AnalyticsLogger.send(request, "REQUEST_OTP") }
            override fun onSkipped() {}
        })
        dialog.showDialog()
        val root = ShadowDialog.getLatestDialog().window!!.decorView as android.view.ViewGroup
        val inputs = mutableListOf<EditText>()
        // A depth-first walk collects the EditTexts in layout order, so the tests use the first
        // one as the phone number field and the second as the OTP field.
        fun walk(v: android.view.View) {
            if (v is EditText) inputs += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return dialog to inputs
    }

    private fun sms(status: Status, text: String) {
        // The permission is granted first so that a receiver registered with it gets the
        // broadcast; the short run then lets the receiver work.
        shadowOf(host.app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        host.app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, status).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text))
        host.run(200)
    }

    @Test
    fun smsRetrieverBroadcastFillsInTheOtp() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        val (dialog, inputs) = otpDialog()
        // The number is typed with a space, and the server is then asked for the OTP of the digits
        // alone, so the space must be stripped before sending.
        inputs[0].setText("98765 43210")
        assertTrue(host.click("Send OTP"))
        assertTrue(host.runUntil { game.server.otpFor("9876543210") != null })
        // The request result is fed in by hand, which puts the dialog into the state where it
        // waits for the SMS.
        dialog.onOtpRequestResult("OTP sent to +919876543210", true)

        val otp = game.server.otpFor("9876543210")
        sms(Status.RESULT_SUCCESS, "<#> $otp is your OTP. FA+9qCX9VSu")
        assertEquals(otp, inputs[1].text.toString())
    }

    @Test
    fun smsBeforeTheOtpOrFailedOrWithoutCodeFillsNothing() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        val (dialog, inputs) = otpDialog()
        sms(Status.RESULT_SUCCESS, "Your code is 123456") // before the OTP is sent, nothing waits
        // The order matters: the first SMS comes before the dialog waits and must be ignored. The
        // next ones are a timeout and a message without digits.
        dialog.onOtpRequestResult("OTP sent", true)
        sms(Status.RESULT_TIMEOUT, "Your code is 123456")
        sms(Status.RESULT_SUCCESS, "No code here")
        assertEquals("", inputs[1].text.toString())
        // A six-digit run anywhere in the message is taken as the OTP.
        sms(Status.RESULT_SUCCESS, "Use 482913 within 10 minutes")
        assertEquals("482913", inputs[1].text.toString())
    }

    @Test
    fun networkChangeSeenByTheServiceReconnectsTheSocket() {
        game.start()
        assertTrue(host.runUntil { host.top is SelectNameAndLanguageActivity })
        // The second start moves the app on from name selection to the dashboard, where the
        // network callback is registered.
        game.start()
        assertTrue(host.runUntil { host.top is Dashboard })
        val connectivity = shadowOf(host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        assertTrue(host.runUntil { connectivity.networkCallbacks.isNotEmpty() })
        // single() also asserts that exactly one callback is registered.
        val callback = connectivity.networkCallbacks.single()
        val network = ShadowNetwork.newInstance(1)
        val socket = GameManager.getInstance().socket

        callback.onLost(network)
        socket.disconnect() // the link went with the network
        assertTrue(host.runUntil { !socket.isConnected })
        // The dialogs shown so far are counted, so the loader search looks only at dialogs opened
        // after the network comes back.
        val before = ShadowDialog.getShownDialogs().size
        callback.onAvailable(network)
        assertTrue(host.runUntil { socket.isAuthenticated })
        // home showed the loader while it connected, and closed it once connected
        val loader = ShadowDialog.getShownDialogs().drop(before).single { Host.text(it.window!!.decorView).contains("Reconnecting") }
        assertTrue(host.runUntil { !loader.isShowing })
    }

    /**
     * A CleverTap push for the app's CleverTap account: the account is set up here as the app's
     * release set-up would (its servers pointed at this machine, and offline).
     */
    private fun cleverTapPush(title: String): Map<String, String> {
        // The account id and token are the test's own, and the instance is set offline so the SDK
        // sends nothing out.
        val config = CleverTapInstanceConfig.createInstance(host.app, "TEST-000-000-001", "TEST-tok")
        config.proxyDomain = "127.0.0.1:9"
        config.spikyProxyDomain = "127.0.0.1:9"
        CleverTapAPI.instanceWithConfig(host.app, config).setOffline(true)
        return mapOf("wzrk_pn" to "true", "wzrk_acct_id" to "TEST-000-000-001", "wzrk_pid" to title, "nt" to title, "nm" to "Tonight at 9")
    }

    private fun cleverTapShown(title: String) =
        host.runUntil { notifications.allNotifications.any { shadowOf(it).contentTitle == title } }

    @Test
    fun cleverTapPushGoesToCleverTap() {
        // The map's pairs are spread into push's vararg. CleverTap shows the notification, and the
        // app's own id stays empty.
        push(*cleverTapPush("Big tournament").toList().toTypedArray())
        assertTrue(cleverTapShown("Big tournament"))
        assertNull(shown)
    }

    @Test
    fun miPushReceiverShowsTheCleverTapPush() {
        val message = MiPushMessage()
        message.content = JSONObject(cleverTapPush("Ludo night")).toString()
        // The broadcast is explicit to MIPushReceiver, and its message content is the same
        // CleverTap fields as JSON.
        host.app.sendBroadcast(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setClass(host.app, MIPushReceiver::class.java)
            .putExtra(PushMessageReceiver.KEY_MESSAGE, message))
        assertTrue(cleverTapShown("Ludo night"))
    }
}
