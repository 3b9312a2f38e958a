package com.bros.block

import android.content.Intent
import androidx.core.content.FileProvider
import `in`.cyritro.core.Activity_Login
import `in`.cyritro.core.Activity_splash
import standin.GameServer
import unnamed.GameConfigManager
import unnamed.GameManager

/**
 * The game app's start for tests: the stand-in game server in-process, the app pointed at it, and
 * the host that runs the app; [start] goes from the splash through the login as the device's guest.
 */
class GameFixture {
    val server: GameServer = GameServer.start(0).also {
        System.setProperty("game.server.url", "ws://127.0.0.1:${it.port}")
        System.setProperty("game.api.url", it.httpUrl())
    }

    init {
        newProcess()
    }

    val host = Host()

    /**
     * Splash, Play services' dialogs (cancelled, as a user without them would), login as guest (a
     * user that signed in before is signed in again at once); [intent]: the splash's, e.g. a deep link.
     */
    fun start(intent: Intent = Intent(host.app, Activity_splash::class.java)) {
        host.launch(intent)
        for (step in listOf("back", "Cancel", "guestLoginButton")) {
            check(host.runUntil { host.click(step) || step == "guestLoginButton" && host.top !is Activity_splash && host.top !is Activity_Login }) {
                "no $step on ${host.top?.javaClass?.simpleName}"
            }
        }
    }

    /**
     * As in a new process of the app: its game state (the lobby socket, logged in on an earlier
     * test's server or as an earlier user, and the game configs) goes, as Robolectric keeps static
     * singletons.
     */
    fun newProcess() {
        GameManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.run {
            (get(null) as GameManager?)?.release() // an earlier game's gameplay socket
            (get(null) as GameManager?)?.socket?.apply { autoReconnect = false }?.disconnect()
            set(null, null)
        }
        GameConfigManager.clear()
        // FileProvider keeps each authority's roots, under an earlier test's data directory
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun stop() {
        newProcess()
        server.stop(1000)
    }
}
