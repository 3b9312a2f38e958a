/*
 * Drives the proxy app end to end under Robolectric: each test writes the default shared
 * preferences, launches the main activity, taps a proxy switch and then talks to the running proxy
 * over real loopback sockets. A JDK HttpServer, started before each test and stopped after it, is
 * the target the proxies relay to. Its answer echoes the request path, so a relayed reply shows
 * which request got through. The SOCKS tests write the wire bytes of SOCKS5 and SOCKS4 by hand and
 * check the proxy's replies byte by byte. After each test any started service is stopped, and the
 * next test waits until the SOCKS proxy is down before it goes on.
 */
package com.daldalix.everyproxy

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceManager
import com.bros.block.Host
import com.bros.block.R
import com.daldalix.everyproxy.network.NetworkUtil
import com.daldalix.everyproxy.service.http.HttpProxyService
import com.daldalix.everyproxy.service.socks.SocksProxyService
import com.daldalix.everyproxy.startup.StartupReceiver
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.DataInputStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ProxyJobsTest {
    /**
     * The host is created with the test instance, so each test gets its own activities and service
     * map.
     */
    private val host = Host()
    private lateinit var server: HttpServer
    /**
     * Prefs are the default shared preferences, the same store that the settings screen, the
     * services and the boot receiver read in these tests.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(host.app)

    @Before
    fun localServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler answers every path with a fixed-length 200 body of "hello from " plus the
        // path, so a request for /page reads back "hello from /page".
        server.createContext("/") { exchange ->
            val body = "hello from ${exchange.requestURI.path}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopAll() {
        (host.services[HttpProxyService::class.java] as HttpProxyService?)?.stopHttpProxy(false)
        (host.services[SocksProxyService::class.java] as SocksProxyService?)?.stopSocksProxy(false)
        // Waits for the asynchronous SOCKS close so that its port and its isRunning flag do not
        // leak into the next test.
        host.runUntil { !SocksProxyService.isRunning }
        // A delay of zero makes the stop return at once, without waiting for exchanges still open.
        server.stop(0)
    }

    /**
     * Asks the OS for an ephemeral port and closes the socket straight away, so the proxy under
     * test can bind the same port.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * Booleans are stored as booleans and any other value as its string, so a port of 8080 is
     * saved as "8080". commit() writes synchronously, so a service started right afterwards
     * already reads the new value.
     */
    private fun settings(vararg pairs: Pair<String, Any>) = prefs.edit().apply {
        pairs.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v.toString()) }
    }.commit()

    private fun target() = URL("http://127.0.0.1:${server.address.port}/page")

    /** The SOCKS proxy is off and, as its close is asynchronous, its port free for the next tap, as a person's would come. */
    private fun socksStopped(port: Int) = !SocksProxyService.isRunning && NetworkUtil.portAvailable(port)

    /**
     * The activity is launched by an explicit intent, so no manifest intent filter is involved.
     */
    private fun launch(): Activity = host.launch(Intent(host.app, EveryProxyActivity::class.java))

    private fun Activity.switch(id: Int) = findViewById<SwitchCompat>(id)

    /**
     * Both proxies use the same details layout, so an id is looked up inside the given panel to
     * tell the HTTP values from the SOCKS values.
     */
    private fun Activity.details(panel: Int, id: Int) =
        findViewById<android.view.View>(panel).findViewById<TextView>(id).text.toString()

    @Test
    fun httpSwitchStartsProxyThatRelaysAndStopsIt() {
        val port = freePort()
        settings("http_proxy_port" to port)
        val activity = launch()
        // java.util.Timer names its threads "Timer-" plus a number, so this snapshot catches any
        // timer thread that the proxy starts.
        val timers = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet() }
        val timersBefore = timers()
        activity.switch(R.id.fragment_home_screen_http_proxy_switch).performClick()
        assertTrue(host.runUntil { HttpProxyService.isRunning })
        host.run(200)
        assertTrue(HttpProxyService.isRunning) // on all addresses, which power save must not take for gone

        val connection = target().openConnection(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port))) as HttpURLConnection
        assertEquals("hello from /page", connection.inputStream.bufferedReader().readText())

        val panel = R.id.fragment_home_screen_http_proxy_details
        // The details panel updates asynchronously, so the test polls until the port and the
        // received total show up rather than reading them once.
        assertTrue(host.runUntil { activity.details(panel, R.id.fragment_home_screen_proxy_details_port_text) == "$port" })
        assertEquals("None", activity.details(panel, R.id.fragment_home_screen_proxy_details_authentication_text))
        assertTrue(host.runUntil { activity.details(panel, R.id.fragment_home_screen_proxy_details_received_total_text) == "92 B" })
        // With no host set, the toast reports the wildcard address 0.0.0.0.
        assertEquals("HTTP proxy started\n0.0.0.0:$port", ShadowToast.getTextOfLatestToast())
        assertEquals("Hosts", activity.details(panel, R.id.fragment_home_screen_proxy_details_hosts_label))

        activity.switch(R.id.fragment_home_screen_http_proxy_switch).performClick()
        assertTrue(host.runUntil { !HttpProxyService.isRunning })
        // The set difference must come back empty: no Timer thread born after the snapshot may
        // outlive the proxy.
        assertTrue(host.runUntil { (timers() - timersBefore).isEmpty() }) // the proxy's timers end with it
    }

    @Test
    fun httpProxyWithBasicAuthRefusesRequestsWithoutCredentials() {
        val port = freePort()
        // Basic auth is on with both a username and a password, so the proxy enforces it from the
        // first request.
        settings("http_proxy_host" to "127.0.0.1", "http_proxy_port" to port, "http_proxy_enable_basic_auth" to true,
            "http_proxy_username" to "ann", "http_proxy_password" to "secret")
        launch().switch(R.id.fragment_home_screen_http_proxy_switch).performClick()
        assertTrue(host.runUntil { HttpProxyService.isRunning })
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port))

        // A request without a Proxy-Authorization header is answered 407. The same request
        // carrying the Base64 of "ann:secret" then gets the server's 200 through the proxy.
        assertEquals(407, (target().openConnection(proxy) as HttpURLConnection).responseCode)
        val authorised = target().openConnection(proxy) as HttpURLConnection
        authorised.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString("ann:secret".toByteArray()))
        assertEquals(200, authorised.responseCode)
    }

    @Test
    fun takenPortIsRefusedWithItsMessageAndTheSwitchGoesBackOff() {
        // The socket stays bound for the whole block, so the proxy meets a port that is really in
        // use.
        ServerSocket(0).use { taken ->
            settings("socks_proxy_host" to "127.0.0.1", "socks_proxy_port" to taken.localPort)
            val switch = launch().switch(R.id.fragment_home_screen_socks_proxy_switch)
            switch.performClick()
            // A short run lets the failure toast and the switch reset reach the main looper before
            // the assertions.
            host.run(100)
            assertEquals("Failed to start the SOCKS proxy.\nThe port ${taken.localPort} is not available.", ShadowToast.getTextOfLatestToast())
            assertFalse(switch.isChecked)
            assertFalse(SocksProxyService.isRunning)
        }
    }

    @Test
    fun authWithoutPasswordStartsWithoutAuthAndSaysSo() {
        val port = freePort()
        // The password is left unset, so auth is asked for but cannot be used.
        settings("socks_proxy_host" to "127.0.0.1", "socks_proxy_port" to port, "socks_proxy_enable_basic_auth" to true,
            "socks_proxy_username" to "ann")
        launch().switch(R.id.fragment_home_screen_socks_proxy_switch).performClick()
        // The warning toast is already out right after the click, before the service reports that
        // it is running.
        assertEquals("The username or password is empty.\nContinuing without authentication.", ShadowToast.getTextOfLatestToast())
        assertTrue(host.runUntil { SocksProxyService.isRunning })
        // With auth dropped, a greeting that offers only method 0 (no authentication) is accepted
        // and gets [5, 0] back.
        Socket("127.0.0.1", port).use { s ->
            assertEquals(listOf(5, 0), socks5Greeting(s, 0))
        }
    }

    /** Sends a SOCKS5 greeting offering one method and returns the server's answer. */
    private fun socks5Greeting(s: Socket, method: Int): List<Int> {
        // A greeting is the version 5, the number of methods (1) and the one method byte; the
        // reply is the version and the method the server chose.
        s.getOutputStream().write(byteArrayOf(5, 1, method.toByte()))
        return listOf(s.getInputStream().read(), s.getInputStream().read())
    }

    private fun socks5Login(s: Socket, user: String, password: String): List<Int> {
        // Username/password subnegotiation: version 1, then the length and bytes of the user, then
        // of the password. The reply is the version and a status, where 0 means accepted. The
        // lengths are single bytes, so names must stay under 256 bytes.
        s.getOutputStream().write(byteArrayOf(1, user.length.toByte()) + user.toByteArray() +
            byteArrayOf(password.length.toByte()) + password.toByteArray())
        return listOf(s.getInputStream().read(), s.getInputStream().read())
    }

    /** CONNECT to the local server, then one HTTP request through the tunnel. */
    private fun socks5Fetch(s: Socket): String {
        val port = server.address.port
        s.getOutputStream().write(byteArrayOf(5, 1, 0, 1, 127, 0, 0, 1, (port shr 8).toByte(), port.toByte()))
        // For an IPv4 bind address the reply is exactly 10 bytes (4 header, 4 address, 2 port),
        // and its second byte is the status, where 0 means success.
        val reply = ByteArray(10).also { DataInputStream(s.getInputStream()).readFully(it) }
        assertEquals(0, reply[1].toInt())
        s.getOutputStream().write("GET /socks HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n".toByteArray())
        // HTTP/1.0 makes the server close after its reply, so readText returns once the whole
        // answer, headers included, has come back.
        return s.getInputStream().bufferedReader().readText()
    }

    @Test
    fun socks5ChecksThePasswordAndRelaysAfterARestart() {
        val port = freePort()
        settings("socks_proxy_port" to port, "socks_proxy_enable_basic_auth" to true,
            "socks_proxy_username" to "ann", "socks_proxy_password" to "secret")
        val activity = launch()
        val switch = activity.switch(R.id.fragment_home_screen_socks_proxy_switch)
        switch.performClick()
        assertTrue(host.runUntil { SocksProxyService.isRunning })
        // a restart: the first run's byte tracker must not drain the counters of the second
        switch.performClick()
        // The restart waits until the port is free again, or the second start would hit the port
        // that is still closing.
        assertTrue(host.runUntil { socksStopped(port) })
        switch.performClick()
        assertTrue(host.runUntil { SocksProxyService.isRunning })

        Socket("127.0.0.1", port).use { s ->
            assertEquals(listOf(5, 2), socks5Greeting(s, 2))
            // The wrong password gets a nonzero status, and the server then closes the connection,
            // so the next read hits end of stream and returns -1.
            assertEquals(1, socks5Login(s, "ann", "wrong")[0])
            assertEquals(-1, s.getInputStream().read())
        }
        Socket("127.0.0.1", port).use { s ->
            assertEquals(listOf(5, 0xFF), socks5Greeting(s, 0))
        }
        val answer = Socket("127.0.0.1", port).use { s ->
            assertEquals(listOf(5, 2), socks5Greeting(s, 2))
            assertEquals(listOf(1, 0), socks5Login(s, "ann", "secret"))
            socks5Fetch(s)
        }
        assertTrue(answer.endsWith("hello from /socks"))
        // The metrics object is taken while this run is live and kept after the stop, so the
        // assertion below reads the counters of the run that relayed the request.
        val service = host.services[SocksProxyService::class.java] as SocksProxyService
        val metrics = service.getMetrics()!!
        assertEquals("Basic", activity.details(R.id.fragment_home_screen_socks_proxy_details,
            R.id.fragment_home_screen_proxy_details_authentication_text))
        // switched off at once: the bytes are this run's, and the next start shows none
        switch.performClick()
        // The received total must equal the length of the whole HTTP answer relayed through the
        // tunnel.
        assertTrue(host.runUntil { socksStopped(port) && metrics.totalBytesReceived == answer.length.toLong() })
        switch.performClick()
        assertTrue(host.runUntil { SocksProxyService.isRunning })
        // 1.5 s gives the details panel time to refresh for the new run before the assertion reads
        // it.
        host.run(1500)
        assertEquals("0 B", activity.details(R.id.fragment_home_screen_socks_proxy_details,
            R.id.fragment_home_screen_proxy_details_received_total_text))
    }

    /**
     * A SOCKS4 CONNECT: version 4, command 1, the port high byte first, then the IPv4 address and
     * the user id ended by a zero byte. The first reply byte is the version, which is skipped; the
     * second is the status that the function returns. 0x5A means granted and 0x5B means rejected.
     */
    private fun socks4Connect(port: Int, userId: String): Int = Socket("127.0.0.1", port).use { s ->
        val target = server.address.port
        s.getOutputStream().write(byteArrayOf(4, 1, (target shr 8).toByte(), target.toByte(), 127, 0, 0, 1) +
            userId.toByteArray() + byteArrayOf(0))
        s.getInputStream().read()
        s.getInputStream().read()
    }

    @Test
    fun socks4NeedsTheUsernameAndIsRefusedWhenMoreSecure() {
        val port = freePort()
        settings("socks_proxy_host" to "127.0.0.1", "socks_proxy_port" to port, "socks_proxy_enable_basic_auth" to true,
            "socks_proxy_username" to "ann", "socks_proxy_password" to "secret")
        val switch = launch().switch(R.id.fragment_home_screen_socks_proxy_switch)
        switch.performClick()
        assertTrue(host.runUntil { SocksProxyService.isRunning })
        // SOCKS4 carries only a user id, so the configured username alone decides: "ann" is let
        // through and "bob" is turned away.
        assertEquals(0x5A, socks4Connect(port, "ann"))
        assertEquals(0x5B, socks4Connect(port, "bob"))

        switch.performClick()
        assertTrue(host.runUntil { socksStopped(port) })
        // The setting is written while the proxy is off and is read at the next start. From then
        // on SOCKS4 is refused even with the right username.
        settings("socks_proxy_enable_more_secure" to true)
        switch.performClick()
        assertTrue(host.runUntil { SocksProxyService.isRunning })
        assertEquals(0x5B, socks4Connect(port, "ann"))
    }

    @Test
    fun settingsShowSummariesAndTheNextStartUsesThem() {
        val activity = launch() as FragmentActivity
        // The menu item swaps the settings fragment into the activity's fragment container, which
        // the lookup below finds after a short run.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        host.run(100)
        val settings = activity.supportFragmentManager.findFragmentById(R.id.activity_every_proxy_fragment_container) as SettingsFragment
        val port = freePort()
        // Setting text on an EditTextPreference persists it and refreshes its summary. The port
        // summary shows the value, and the password summary is masked.
        settings.findPreference<EditTextPreference>("http_proxy_port")!!.text = "$port"
        settings.findPreference<EditTextPreference>("http_proxy_password")!!.text = "abc"
        assertEquals("$port", settings.findPreference<EditTextPreference>("http_proxy_port")!!.summary)
        assertEquals("***", settings.findPreference<EditTextPreference>("http_proxy_password")!!.summary)
        settings("http_proxy_host" to "127.0.0.1")

        // Back returns to the home screen, whose switch then starts the proxy with the port that
        // was just saved.
        activity.onBackPressed()
        host.run(100)
        activity.switch(R.id.fragment_home_screen_http_proxy_switch).performClick()
        assertTrue(host.runUntil { HttpProxyService.isRunning })
        val service = host.services[HttpProxyService::class.java] as HttpProxyService
        assertEquals(port, service.getMetrics()!!.port)
    }

    @Test
    fun bootStartsTheProxiesSetToAutoStart() {
        settings("http_proxy_auto_start" to true, "http_proxy_host" to "127.0.0.1", "http_proxy_port" to freePort())
        // The receiver is called directly with a boot intent. Only the HTTP proxy is set to auto
        // start, so it is the one service expected.
        StartupReceiver().onReceive(host.app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(host.app).nextStartedService
        assertEquals(HttpProxyService::class.java.name, started.component!!.className)
        // nextStartedService takes each started service off the queue, so null here proves that no
        // second service, such as SOCKS, was started.
        assertEquals(null, shadowOf(host.app).nextStartedService)
    }

    @Test
    fun menuDialogsShowVersionAndAddresses() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_about)
        host.run(100)
        // The About dialog is the latest dialog that Robolectric has seen, and the addresses
        // dialog replaces it after the next menu click.
        val about = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.about_version).text)
        shadowOf(activity).clickMenuItem(R.id.action_addresses)
        host.run(100)
        val list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.widget.ListView>(R.id.addresses_list_view)
        // The address list must include the loopback address among the entries the dialog shows.
        assertTrue((0 until list.adapter.count).any { list.adapter.getItem(it).toString().contains("127.0.0.1") })
    }
}
