package com.bros.block

import android.content.ComponentName
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.GameServer

/**
 * The program's start under Robolectric, its host here (no test: surefire runs it only when named,
 * see the README):
 *   mvn -B test -Dtest=StartRunner [-Dstart.activity=<class>] [-Dstart.seconds=<n>] [-Dstart.click=<id, text or back>,...]
 * It launches the given activity (by default the manifest's launcher), clicks the views named by
 * start.click (an id, or the text a view shows) one after the other as each shows, lets the main looper run for the given
 * seconds, and prints each screen that comes to the top with its text, and the toasts and
 * dialogs shown on the way. The stand-in game server runs in-process for it, unless
 * -Dgame.server.url points the app at one already running.
 */
@RunWith(RobolectricTestRunner::class)
class StartRunner {
    @Test
    fun start() {
        if (System.getProperty("game.server.url") == null) {
            val server = GameServer.start(0)
            System.setProperty("game.server.url", "ws://127.0.0.1:${server.port}")
            System.setProperty("game.api.url", server.httpUrl())
        }
        val host = Host { println(it) }
        val activity = System.getProperty("start.activity", "").trim()
        val intent = if (activity.isEmpty()) host.launcher()
        else Intent(Intent.ACTION_MAIN).setComponent(ComponentName(host.app, activity))
        host.launch(intent)
        System.getProperty("start.click", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { name ->
            // a click waits until its view shows, 10 s at the most
            println("-- click: $name")
            if (!host.runUntil { host.click(name) }) println("-- no view $name")
            host.run(1000)
        }
        host.run(1000L * (System.getProperty("start.seconds", "5").trim().toIntOrNull() ?: 5))
        println("== showing: ${host.top?.javaClass?.simpleName}\n${host.top?.let { Host.text(it) }}")
    }
}
