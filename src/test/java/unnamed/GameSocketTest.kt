/*
 * These tests run GameSocket against a GameServer in the same process, on a free port. The
 * server's URL is set as game.server.url before the socket is built from SocketConfig's socketUrl.
 * Every message that the socket posts to the main-looper Handler is recorded as a (what, JSON)
 * pair. AnalyticsLogger.send goes out through the same socket, and reply takes the first recorded
 * message with a given code. close undoes each static setting, so the next test starts clean.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.bros.block.Host
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.GameServer

@RunWith(RobolectricTestRunner::class)
class GameSocketTest {
    private lateinit var server: GameServer
    private lateinit var host: Host
    private lateinit var socket: GameSocket
    /**
     * Holds every message the handler posted, in the order it arrived; reply removes the ones it
     * returns.
     */
    private val messages = mutableListOf<Pair<Int, JSONObject>>()
    private var authenticated = 0

    @Before
    fun connect() {
        // Port 0 lets the server pick a free port, which server.port then gives.
        server = GameServer.start(0)
        System.setProperty("game.server.url", "ws://127.0.0.1:${server.port}")
        host = Host()
        // msg.obj must be a JSON string, or the cast fails. Returning true marks the message as
        // handled.
        GameSocket.setHandler(Handler(Looper.getMainLooper()) { messages += it.what to JSONObject(it.obj as String); true })
        socket = GameSocket(SocketConfig.getInstance().socketUrl)
        socket.setListener(object : GameSocketListener {
            override fun onConnected() {}
            override fun onConnectionFailed() {}
            override fun onAuthenticated() { authenticated++ }
        })
        AnalyticsLogger.socket = socket
        socket.connect("Connecting...")
        // Each test starts only after the socket is connected.
        assertTrue(host.runUntil { socket.connection.get().isConnected() })
    }

    @After
    fun close() {
        // This is turned off before disconnecting, because a dropped connection is set up again on
        // its own (see droppedSocketReconnects…).
        socket.autoReconnect = false
        socket.disconnect()
        server.stop(1000)
        AnalyticsLogger.socket = null
        GameSocket.setHandler(null)
        System.clearProperty("game.server.url")
    }

    private fun reply(code: Int): JSONObject {
        assertTrue("no message $code", host.runUntil { messages.any { it.first == code } })
        // Removing the message lets a later reply under the same code be found next time.
        return messages.removeAt(messages.indexOfFirst { it.first == code }).second
    }

    private fun loginAsGuest(): JSONObject {
        // The deviceId is fixed. Accounts.login makes a new user, with isNew set, only for a
        // deviceId it has not seen.
        AnalyticsLogger.send(JSONObject().put("loginType", "guest").put("deviceId", "device-1"), "LOGIN")
        return reply(2600)
    }

    @Test
    fun newGuestLogsInAndGetsUserDetailsAtZeroBalance() {
        val login = loginAsGuest()
        assertTrue(login.getBoolean("success"))
        val user = login.getJSONObject("data")
        assertTrue(user.getBoolean("isNew"))
        assertEquals("guest", user.getString("ult"))
        assertEquals(1, authenticated)
        assertEquals(user.getString("token"), socket.userSession.token)

        AnalyticsLogger.send(JSONObject(), "GET_USER_DETAILS")
        val details = reply(2601)
        assertTrue(details.getBoolean("success"))
        val detail = details.getJSONObject("userDetail")
        assertEquals(user.getString("un"), detail.getString("name"))
        // A new user starts with a total of 0 across the three coin kinds.
        assertEquals(0.0, detail.getDouble("actualCoins") + detail.getDouble("addedCoins") + detail.getDouble("bonusCoins"), 0.0)
    }

    @Test
    fun droppedSocketReconnectsAndLogsBackInAsTheSameUser() {
        val first = loginAsGuest().getJSONObject("data")
        server.connections.forEach { it.close() }
        // Nothing new is sent here. This login reply comes from the socket logging in again by
        // itself after the drop.
        val again = reply(2600)
        assertTrue(again.getBoolean("success"))
        assertEquals(first.getString("_id"), again.getJSONObject("data").getString("_id"))
        assertFalse(again.getJSONObject("data").getBoolean("isNew"))
        // The count is 2: the first login plus the one after reconnecting.
        assertEquals(2, authenticated)
    }

    @Test
    fun requestsBeforeLoginAndUnknownRequestsGetErrors() {
        AnalyticsLogger.send(JSONObject(), "GET_USER_DETAILS")
        assertEquals("Not logged in", reply(2601).getString("error"))
        AnalyticsLogger.send(JSONObject(), "NO_SUCH_REQUEST")
        // The reply to an unknown request comes under code -1.
        assertFalse(reply(-1).getBoolean("success"))
    }

    @Test
    fun requestGetsItsReplyInHandWithoutPostingIt() {
        loginAsGuest()
        val details = socket.request(JSONObject(), "GET_USER_DETAILS", 15000)
        assertTrue(details.getBoolean("success"))
        // Runs the looper for a while, so that a late post of the reply would show up in messages.
        host.run(500)
        assertFalse(messages.any { it.first == 2601 })
    }

    @Test
    fun gameplaySocketLogsInWithTheLobbyLoginAndTellsItsScreenOnEachLogin() {
        val user = loginAsGuest().getJSONObject("data")
        val gameplay = GameSocket(SocketConfig.getInstance().socketUrl)
        // Sharing the session lets this socket log in as the same user without a new login
        // request.
        gameplay.setUserSession(socket.userSession)
        var attemptLogins = 0
        var screenLogins = 0
        gameplay.setListener(object : GameSocketListener {
            override fun onAuthenticated() { attemptLogins++ }
        })
        gameplay.connect("")
        assertTrue(host.runUntil { attemptLogins == 1 })
        assertEquals(user.getString("_id"), gameplay.userSession.user.getString("_id"))
        gameplay.setEventListener(object : GameEventListener {
            override fun onSocketConnected() { screenLogins++ }
        })
        server.connections.forEach { it.close() }
        assertTrue(host.runUntil { screenLogins >= 1 })
        // After the drop, the login on reconnect reaches the event listener's onSocketConnected,
        // and the first listener's count stays at 1.
        assertEquals(1, attemptLogins)
        gameplay.autoReconnect = false
        gameplay.disconnect()
    }
}
