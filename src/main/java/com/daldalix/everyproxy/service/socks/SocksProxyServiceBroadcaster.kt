/*
 * Sends the proxy service's start, stop and network-stop events as in-app local broadcasts.
 * SocksProxyBroadcastReceiver matches them by action string and status extra. Start events carry
 * the port as a string and a status of SUCCESS or FAILURE.
 */
package com.daldalix.everyproxy.service.socks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class SocksProxyServiceBroadcaster(private val context: Context) {
    companion object

    fun broadcastStartSuccess(port: Int) {
        val intent = Intent("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_START")
            .putExtra("BROADCAST_START_PORT", port.toString())
            .putExtra("BROADCAST_STATUS", "SUCCESS")

        // LocalBroadcastManager delivers only to receivers registered in this process, not to
        // other apps.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun broadcastStartFailure(port: Int) {
        val intent = Intent("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_START")
            .putExtra("BROADCAST_START_PORT", port.toString())
            .putExtra("BROADCAST_STATUS", "FAILURE")

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Carries no extras; the receiver needs only the action to stop the proxy and show its toast.
     */
    fun broadcastStop() {
        val intent = Intent("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_STOP")

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun broadcastNetworkStop() {
        val intent = Intent("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_NETWORK_STOP")

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
