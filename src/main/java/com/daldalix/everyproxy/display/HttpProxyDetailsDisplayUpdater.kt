/*
 * Keeps the HTTP proxy details panel current while it is visible. listenForUpdates shows the
 * panel, binds to HttpProxyService and starts a one-second timer that refreshes the panel through
 * ProxyDetailsUpdater. stopListening reverses all three steps. The bound service reference is the
 * state shared by the connection callbacks and the timer task.
 */
package com.daldalix.everyproxy.display

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.constraintlayout.widget.ConstraintLayout
import com.daldalix.everyproxy.service.http.HttpProxyService
import java.util.Timer
import java.util.TimerTask

class HttpProxyDetailsDisplayUpdater(
    private val context: Context,
    private val httpProxyDetails: ConstraintLayout
) {
    private var timer: Timer? = null
    private var handler = Handler(context.mainLooper)
    private var httpProxyService: HttpProxyService? = null
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName?,
            binder: IBinder?
        ) {
            httpProxyService = (binder as HttpProxyService.HttpProxyServiceBinder).service
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            httpProxyService = null
        }
    }

    fun listenForUpdates() {
        httpProxyDetails.visibility = VISIBLE

        context.bindService(
            Intent(
                context,
                HttpProxyService::class.java
            ), serviceConnection, Context.BIND_AUTO_CREATE
        )

        timer = Timer()

        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Ticks run on the timer's own thread, so the view update is posted to the main
                // looper; until onServiceConnected fires, the service is null and each refresh
                // leaves the panel unchanged.
                handler.post {
                    ProxyDetailsUpdater.updateProxyDetails(context, httpProxyDetails, httpProxyService)
                }
            }
        }, 0, 1000)
    }

    fun stopListening() {
        httpProxyDetails.visibility = GONE
        try {
            // unbindService throws IllegalArgumentException when this connection is not currently
            // bound, for example on a second stopListening call, so that exception is swallowed.
            context.unbindService(serviceConnection)
        } catch (ignored: IllegalArgumentException) {
        }
        timer?.cancel()
    }
}
