/*
 * Runs an HTTP proxy server as an Android service, started by intents that a background handler
 * thread unpacks into host, port and optional credentials. Starting builds a transparent proxy
 * bound to that address, with an ActivityTracker feeding a fresh Metrics object. It adds basic
 * authentication when a username is given and polls the network every five seconds. It then
 * broadcasts the outcome and moves to the foreground with a notification. Server, timer, tracker,
 * metrics and handler live in the companion object, so isRunning and later starts see the same
 * state. stopHttpProxy tears these down and may broadcast a stop.
 */
package com.daldalix.everyproxy.service.http

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.util.Log

import androidx.core.app.NotificationCompat

import com.bros.block.R
import com.daldalix.everyproxy.EveryProxyActivity
import com.daldalix.everyproxy.network.NetworkUtil
import com.daldalix.everyproxy.repository.PreferencesRepository
import com.daldalix.everyproxy.service.Metrics
import com.daldalix.everyproxy.service.ProxyService

import java.net.InetSocketAddress
import java.util.Timer
import java.util.TimerTask

import org.littleshoot.proxy.HttpProxyServer
import org.littleshoot.proxy.impl.DefaultHttpProxyServer

class HttpProxyService : Service(), ProxyService {

    class HttpProxyServiceBinder(private val httpProxyService: HttpProxyService)
        : Binder() {

        val service: HttpProxyService
            get() = httpProxyService
    }

    private val httpProxyServiceBinder = HttpProxyServiceBinder(this)

    override fun onCreate() {
        super.onCreate()
        // Start commands run on this thread rather than the main thread, so binding the socket and
        // starting the server do not block the UI.
        val handlerThread = HandlerThread(HandlerThread::class.java.canonicalName + "[HttpProxyService]")
        handlerThread.start()
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                // Each message carries the Intent from onStartCommand. Only the start action is
                // handled; any other action is logged.
                val intent = msg.obj as Intent
                when (intent.action) {
                    "com.daldalix.everyproxy.service.http.HttpProxyService.START_SERVICE" -> {
                        start(intent)
                    }
                    else -> {
                        Log.e(TAG, "Unknown intent: " + intent.action!!)
                    }
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val message = handler!!.obtainMessage()
        message.obj = intent
        handler!!.sendMessage(message)
        // If the service is killed, redelivery restarts it with the last intent, which runs start
        // again. A start while already running just logs and returns.
        return Service.START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent): IBinder? {
        return httpProxyServiceBinder
    }

    override fun onDestroy() {
        stopHttpProxy(true)
        super.onDestroy()
    }

    private fun start(intent: Intent) {
        // The host extra is required; the port defaults to 8080 and the credentials may be absent.
        startHttpProxy(
            intent.getStringExtra("START_SERVICE_HOST")!!,
            intent.getIntExtra("START_SERVICE_PORT", 8080),
            intent.getStringExtra("START_SERVICE_USERNAME"),
            intent.getStringExtra("START_SERVICE_PASSWORD")
        )
    }

    private fun startHttpProxy(httpProxyHost: String, port: Int, username: String?, password: String?) {
        // The server reference is shared across instances, so a repeated or redelivered start
        // intent does nothing while a server is listening.
        if (httpProxyServer != null) {
            Log.i(TAG, "Http Proxy already running at address: ${httpProxyServer!!.listenAddress}")
            return
        }
        Log.i(TAG, "Starting http proxy")
        HttpProxyService.httpProxyHost = httpProxyHost
        httpProxyPort = port

        // Authentication is used only for a non-empty username. An empty or absent username leaves
        // the proxy open and the password unused.
        val usesAuthentication = (username != null && username.isNotEmpty())

        metrics = Metrics(httpProxyHost, port, usesAuthentication, 0, 0, 0, 0, 0, 0)
        val broadcaster = HttpProxyServiceBroadcaster(applicationContext)

        try {
            val bootstrap = DefaultHttpProxyServer.bootstrap()
                    .withTransparent(true)
                    .withAllowLocalOnly(false)
                    .withAddress(InetSocketAddress(httpProxyHost, port))
                    .plusActivityTracker(ActivityTracker(metrics!!).also { activityTracker = it })

            if (usesAuthentication) {
                bootstrap.withProxyAuthenticator(BasicProxyAuthenticator(username!!, password!!))
            }

            httpProxyServer = bootstrap.start()

            // Runs first immediately, then every 5000 ms on the timer's own thread.
            // handleNetworkChange decides whether to stop.
            networkChangeTimer = Timer()
            networkChangeTimer!!.schedule(object: TimerTask() {
                override fun run() {
                    handleNetworkChange()
                }
            },0, 5000)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to start HTTP server", e)
            broadcaster.broadcastStartFailure(port)
            stopHttpProxy(false)
            return
        }
        Log.i(TAG, "Started http proxy at address: ${httpProxyServer!!.listenAddress}")
        broadcaster.broadcastStartSuccess(port)
        // Foreground is entered only after a successful start, so the notification appears only
        // for a running proxy.
        startInForeground(httpProxyHost, port)
    }

    private fun startInForeground(httpProxyHost: String, port: Int) {
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            NOTIFICATION_CHANNEL_ID,
                            "Http Proxy Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setContentTitle("HTTP Proxy")
                .setContentText("Running on $httpProxyHost:$port")
                .setSmallIcon(R.drawable.ic_stat_swap_horizontal_circle)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(
                        PendingIntent.getActivity(this, 0,
                        Intent(this, EveryProxyActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or
                                PendingIntent.FLAG_IMMUTABLE)
                )
                .build()

        startForeground(STARTED_NOTIFICATION_ID, notification)
    }

    override fun getMetrics(): Metrics? = metrics

    /**
     * Teardown order: cancel network polling, stop the tracker's timer, then abort the server. A
     * stop broadcast goes out only if a server was running, and networkStop selects the
     * network-stop action. Foreground status and the service itself end in every case.
     */
    fun stopHttpProxy(broadcast: Boolean, networkStop: Boolean = false) {
        Log.i(TAG, "Stopping http proxy")
        if (networkChangeTimer != null) {
            networkChangeTimer!!.cancel()
            networkChangeTimer = null
        }
        activityTracker?.stop()
        activityTracker = null
        if (httpProxyServer != null) {
            httpProxyServer!!.abort()
            httpProxyServer = null
            if (broadcast && applicationContext != null) {
                val broadcaster = HttpProxyServiceBroadcaster(applicationContext)
                if (networkStop) {
                    broadcaster.broadcastNetworkStop()
                } else {
                    broadcaster.broadcastStop()
                }
            }
            Log.i(TAG, "Stopped http proxy")
        }
        stopForeground(true)
        stopSelf()
    }

    // In power-save mode, stops the proxy once its listen address is no longer up
    private fun handleNetworkChange() {
        // The power-save preference is read on each tick, so toggling it takes effect within five
        // seconds.
        if (!PreferencesRepository.getHttpProxyPowerSave(this)) {
            return
        }
        if (httpProxyServer == null) {
            return
        }
        // Checks the concrete IP the server is bound to. If that address is no longer up, the
        // proxy stops with the network-stop broadcast.
        val ip = httpProxyServer!!.listenAddress.address.hostAddress
        if (!NetworkUtil.isIPAddressUp(ip)) {
            Log.i(TAG, "Stopping due to network change")
            stopHttpProxy(true, true)
            stopSelf()
        }
    }

    companion object {
        val TAG: String? = HttpProxyService::class.java.canonicalName

        /**
         * Actions and extra keys shared with the broadcaster and receiver. The status extra
         * carries SUCCESS or FAILURE, and the port extra is sent as a string.
         */
        const val BROADCAST_START = "com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_START"
        const val BROADCAST_STATUS = "BROADCAST_STATUS"
        const val BROADCAST_STATUS_SUCCESS = "SUCCESS"
        const val BROADCAST_STATUS_FAILURE = "FAILURE"
        const val BROADCAST_START_PORT = "BROADCAST_START_PORT"
        const val BROADCAST_STOP = "com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_STOP"
        const val BROADCAST_NETWORK_STOP = "com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_NETWORK_STOP"

        private const val NOTIFICATION_CHANNEL_ID = "HttpProxyNotifications"
        private const val STARTED_NOTIFICATION_ID = 1330

        /**
         * Kept outside any instance. stopHttpProxy clears the server, timer and tracker, while
         * host, port and metrics keep their last values, so getMetrics still returns the last
         * run's figures.
         */
        private var httpProxyHost: String? = null
        private var httpProxyPort: Int? = null
        private var handler: Handler? = null
        private var httpProxyServer: HttpProxyServer? = null
        private var metrics: Metrics? = null
        private var networkChangeTimer: Timer? = null
        private var activityTracker: ActivityTracker? = null

        /**
         * True from when bootstrap.start returns a server until stopHttpProxy clears it.
         */
        val isRunning: Boolean
            get() = httpProxyServer != null
    }
}
