package com.bros.block

import android.content.Intent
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
        // each fixture is a new process of the app: the lobby socket of an earlier test's app goes
        GameManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.run {
            (get(null) as GameManager?)?.socket?.disconnect()
            set(null, null)
        }
    }

    /** Splash, Play services' dialogs (cancelled, as a user without them would), login as guest. */
    fun start() {
        host.launch(Intent(host.app, Activity_splash::class.java))
        for (step in listOf("back", "Cancel", "guestLoginButton")) {
            check(host.runUntil { host.click(step) }) { "no $step on ${host.top?.javaClass?.simpleName}" }
        }
    }

    fun stop() {
        server.stop(1000)
    }
}
