/*
 * Keeps the SOCKS proxy details panel refreshed while it is shown, in the same way as the HTTP
 * variant. listenForUpdates makes the panel visible, binds to SocksProxyService and schedules a
 * refresh every 1000 ms starting at once. stopListening hides the panel, unbinds and cancels the
 * timer. The service field is written by the binding callbacks and read on each tick.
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
import com.daldalix.everyproxy.service.socks.SocksProxyService
import java.util.Timer
import java.util.TimerTask

class SocksProxyDetailsDisplayUpdater(
    private val context: Context,
    private val socksProxyDetails: ConstraintLayout
) {
    private var timer: Timer? = null
    private var handler = Handler(context.mainLooper)
    private var socksProxyService: SocksProxyService? = null
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName?,
            binder: IBinder?
        ) {
            socksProxyService = (binder as SocksProxyService.SocksProxyServiceBinder).service
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            socksProxyService = null
        }
    }

    fun listenForUpdates() {
        socksProxyDetails.visibility = VISIBLE

        context.bindService(
            Intent(
                context,
                SocksProxyService::class.java
            ), serviceConnection, Context.BIND_AUTO_CREATE
        )

        timer = Timer()

        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs off the UI thread, so the refresh is handed to the main looper;
                // before the binding completes the service is null and nothing is drawn.
                handler.post {
                    ProxyDetailsUpdater.updateProxyDetails(context, socksProxyDetails, socksProxyService)
                }
            }
        }, 0, 1000)
    }

    fun stopListening() {
        socksProxyDetails.visibility = GONE
        try {
            // Unbinding an unbound connection raises IllegalArgumentException, which is ignored so
            // that repeated stop calls are harmless.
            context.unbindService(serviceConnection)
        } catch (ignored: IllegalArgumentException) {
        }
        timer?.cancel()
    }
}
