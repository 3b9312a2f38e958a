package com.bros.block

import android.content.Intent
import `in`.cyritro.core.Activity_Login
import `in`.cyritro.core.Activity_splash
import standin.GameServer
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
    val host = Host()

    init {
        // Each test is a new process of the app: the process singleton that holds the lobby socket
        // (made with an earlier test's server address, and logged in there) goes.
        GameManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.let { field ->
            (field.get(null) as GameManager?)?.socket?.apply { autoReconnect = false }?.disconnect()
            field.set(null, null)
        }
    }

    /**
     * Splash, Play services' dialogs (cancelled, as a user without them would), login as guest (a
     * guest that signed in before is signed in again at once).
     */
    fun start() {
        host.launch(Intent(host.app, Activity_splash::class.java))
        for (step in listOf("back", "Cancel", "guestLoginButton")) {
            check(host.runUntil { host.click(step) || step == "guestLoginButton" && host.top !is Activity_splash && host.top !is Activity_Login }) {
                "no $step on ${host.top?.javaClass?.simpleName}"
            }
        }
    }

    fun stop() {
        server.stop(1000)
    }
}
