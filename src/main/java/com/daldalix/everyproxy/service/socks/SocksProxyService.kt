/*
 * Runs a Netty SOCKS server as a foreground Android service, with its state kept in the companion
 * so every instance and the running check share one channel. Start intents are queued onto a
 * handler thread, which reads the host, port and credentials and passes them to a dedicated proxy
 * thread. That thread binds, registers the channel, broadcasts the result and then blocks until
 * the channel closes. Stopping closes the channel, which lets that thread flush the activity
 * counters and shut the event loops down. When power save is enabled, a five-second timer stops
 * the proxy once the bound address is no longer up.
 */
package com.daldalix.everyproxy.service.socks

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
import com.daldalix.everyproxy.proxy.socks.SocksServerInitializer
import com.daldalix.everyproxy.repository.PreferencesRepository
import com.daldalix.everyproxy.service.Metrics
import com.daldalix.everyproxy.service.ProxyService
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.logging.LogLevel
import io.netty.handler.logging.LoggingHandler
import java.util.Timer
import java.util.TimerTask

class SocksProxyService : Service(), ProxyService {
    /**
     * Lets a bound client reach the running service instance, for example to read its metrics.
     */
    class SocksProxyServiceBinder(val service: SocksProxyService) : Binder()

    companion object {
        val TAG = SocksProxyService::class.java.canonicalName

        /**
         * Non-null only while a server socket is registered; isRunning and the already-running
         * check both read it.
         */
        private var channel : Channel? = null
        private var metrics: Metrics? = null

        private var handler : Handler? = null

        private var socksProxyHost: String? = null
        private var socksProxyPort: Int? = null

        private var networkChangeTimer : Timer? = null

        private fun registerChannel(channel: Channel) {
            SocksProxyService.channel = channel
        }

        val isRunning: Boolean
            get() = channel != null
    }

    override fun getMetrics() : Metrics? {
        return metrics
    }

    override fun onCreate() {
        super.onCreate()

        val handlerThread = HandlerThread(HandlerThread::class.java.canonicalName + "[SocksProxyService]")
        handlerThread.start()

        // One looper thread handles start intents in arrival order, which keeps the startup work
        // off the main thread.
        handler = object: Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                val intent = msg.obj as Intent
                when(intent.action) {
                    "com.daldalix.everyproxy.service.socks.SocksProxyService.START_SERVICE" -> {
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
        // Asks the system to redeliver the last intent if the process is killed, so the proxy
        // starts again with the same settings.
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent): IBinder? {
        return socksProxyServiceBinder
    }

    override fun onDestroy() {
        stopSocksProxy(true)
        super.onDestroy()
    }

    private val socksProxyServiceBinder = SocksProxyServiceBinder(this)

    private fun start(intent: Intent) {
        // The host extra must be present; the port falls back to 1080, and the username and
        // password may be null.
        val socksProxyHost = intent.getStringExtra("START_SERVICE_HOST")!!
        val socksProxyPort = intent.getIntExtra("START_SERVICE_PORT", 1080)
        val username = intent.getStringExtra("START_SERVICE_USERNAME")
        val password = intent.getStringExtra("START_SERVICE_PASSWORD")
        val moreSecure = intent.getBooleanExtra("START_SERVICE_MORE_SECURE", false)

        startSocksProxy(socksProxyHost, socksProxyPort, username, password, moreSecure)
    }

    private fun startSocksProxy(socksProxyHost: String, socksProxyPort: Int, username: String?, password: String?, moreSecure: Boolean) {
        val channel = channel // Do this because of some weird thing with Kotlin having an issue with smart-casting
        if (channel != null) {
            Log.i(TAG, "Socks Proxy already running at address: ${channel.localAddress()}")
            return
        }

        Log.i(TAG, "Starting socks proxy")

        Companion.socksProxyHost = socksProxyHost
        Companion.socksProxyPort = socksProxyPort

        // The third argument is true only when a non-empty username was given; the other six
        // values start at zero.
        metrics = Metrics(
            socksProxyHost,
            socksProxyPort,
            !(username.isNullOrEmpty()),
            0,
            0,
            0,
            0,
            0,
            0
        )

        Thread({
            val bossGroup = NioEventLoopGroup(1)
            val workerGroup = NioEventLoopGroup()

            // Starts its one-second roll-up of byte counters at once, before the bind, which is
            // why the finally block stops it on every path.
            val activityTracker = ActivityTracker(metrics!!)

            val broadcaster = SocksProxyServiceBroadcaster(applicationContext)

            try {
                val b = ServerBootstrap()

                b.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel::class.java)
                    .handler(LoggingHandler(LogLevel.INFO))
                    .childHandler(SocksServerInitializer(username, password, moreSecure))

                // Blocks until the bind finishes and rethrows a bind failure, which lands in the
                // catch below.
                val channel = b.bind(socksProxyHost, socksProxyPort).syncUninterruptibly()

                registerChannel(channel.channel())

                Log.i(TAG, "Started socks proxy at address: ${channel.channel().localAddress()}")

                broadcaster.broadcastStartSuccess(socksProxyPort)

                networkChangeTimer = Timer()
                networkChangeTimer!!.schedule(object: TimerTask() {
                    override fun run() {
                        handleNetworkChange()
                    }
                }, 0, 5000)

                // Keeps this thread alive until stopSocksProxy closes the channel; the finally
                // block then runs.
                channel.channel().closeFuture().syncUninterruptibly()
            } catch(e: Exception) {
                Log.e(TAG, "Failed to start socks proxy", e)
                // The receiver answers this failure broadcast by stopping the service and showing
                // the failure toast.
                broadcaster.broadcastStartFailure(socksProxyPort)
                stopSocksProxy(false)
            } finally {
                activityTracker.stop()
                bossGroup.shutdownGracefully()
                workerGroup.shutdownGracefully()
            }

        }, "Socks-Proxy-Thread").start()

        // Runs right after the thread is started, without waiting for the bind, so the
        // notification appears even if the bind later fails.
        startInForeground(socksProxyHost, socksProxyPort)
    }

    private fun startInForeground(socksProxyHost: String, socksProxyPort: Int) {
        // Notification channels exist only from Android 8.0; the builder below uses this same
        // channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "SocksProxyNotifications"
            val channelName = "Socks Proxy Notifications"

            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(this, "SocksProxyNotifications")
            .setOngoing(true)
            .setContentTitle("Socks Proxy")
            .setContentText("Running on $socksProxyHost:$socksProxyPort")
            .setSmallIcon(R.drawable.ic_stat_swap_horizontal_circle)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentIntent(
                PendingIntent.getActivity(this, 0,
                    Intent(this, EveryProxyActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )).build()

        startForeground(1332, notification)
    }

    /**
     * The timer is cleared on every call, but the close and the broadcast happen only while a
     * channel is registered; networkStop chooses which stop broadcast is sent.
     */
    fun stopSocksProxy(broadcast: Boolean, networkStop: Boolean = false) {
        Log.i(TAG, "Stopping socks proxy")

        networkChangeTimer?.cancel()
        networkChangeTimer = null

        val channel = channel // Do this because Kotlin has issues smart-casting
        if(channel != null) {
            // Closing completes the close future the proxy thread is waiting on, so that thread
            // can run its finally block.
            channel.close()
            Companion.channel = null

            if(broadcast && applicationContext != null) {
                val broadcaster = SocksProxyServiceBroadcaster(applicationContext)
                if(networkStop) {
                    broadcaster.broadcastNetworkStop()
                } else {
                    broadcaster.broadcastStop()
                }
            }

            Log.i(TAG, "Stopped socks proxy")
        }
        // Passing true also removes the ongoing notification.
        stopForeground(true)
        stopSelf()
    }

    internal fun handleNetworkChange() {
        // The address check runs only when the power-save preference is enabled; otherwise each
        // timer tick does nothing.
        if(!PreferencesRepository.getSocksProxyPowerSave(this)) {
            return
        }

        val channel = channel
        if(channel !== null) {
            val nioServerChannel = channel!! as NioServerSocketChannel // Casted as NioServerSocketChannel, so that when smart casting, will stay as a NioServerChannel class
            val ipAddress = nioServerChannel.localAddress().hostString
            // When the bound address is no longer up, the proxy stops with the network flag set,
            // so the receiver shows the network-stopped message.
            if(!NetworkUtil.isIPAddressUp(ipAddress)) {
                Log.i(TAG, "Stopping due to network change")
                stopSocksProxy(true, true)
                stopSelf()
            }
        }
    }
}
