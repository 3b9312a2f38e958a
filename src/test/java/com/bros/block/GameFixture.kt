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
    /** GameManager's instance: each fixture is a new process, without an earlier test's lobby socket. */
    private val manager = GameManager::class.java.getDeclaredField("instance").apply { isAccessible = true; set(null, null) }
    val host = Host()

    /** Splash, Play services' dialogs (cancelled, as a user without them would), login as guest. */
    fun start() {
        host.launch(Intent(host.app, Activity_splash::class.java))
        for (step in listOf("back", "Cancel", "guestLoginButton")) {
            check(host.runUntil { host.click(step) }) { "no $step on ${host.top?.javaClass?.simpleName}" }
        }
    }

    fun stop() {
        (manager.get(null) as GameManager?)?.lobbySocket?.disconnect()
        server.stop(1000)
    }
}
