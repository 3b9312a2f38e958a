/*
 * Launches the proxy app's main activity by class under Robolectric through the Host helper and
 * checks the first screen: the toolbar title and the labels of the two proxy switches. Neither
 * switch is checked, as no proxy has been started in the fresh test environment.
 */
package com.daldalix.everyproxy

import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.bros.block.Host
import com.bros.block.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EveryProxyActivityTest {
    @Test
    fun launcherShowsToolbarAndBothSwitches() {
        val host = Host()
        val activity = host.launch(Intent(Intent.ACTION_MAIN).setClass(host.app, EveryProxyActivity::class.java))
        assertEquals("Block", activity.findViewById<Toolbar>(R.id.activity_every_proxy_toolbar).title)
        val http = activity.findViewById<SwitchCompat>(R.id.fragment_home_screen_http_proxy_switch)
        val socks = activity.findViewById<SwitchCompat>(R.id.fragment_home_screen_socks_proxy_switch)
        assertEquals("HTTP proxy", http.text)
        assertEquals("SOCKS proxy", socks.text)
        // One assertion covers both switches: it fails if either one starts checked.
        assertFalse(http.isChecked || socks.isChecked)
    }
}
