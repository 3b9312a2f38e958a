/*
 * Sends the proxy service's status as app-local broadcasts through LocalBroadcastManager, so only
 * receivers registered in this process get them. Start results share one action and differ only in
 * the status extra. The two kinds of stop use separate actions with no extras.
 */
package com.daldalix.everyproxy.service.http

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class HttpProxyServiceBroadcaster(private val context: Context) {

    fun broadcastStartSuccess(port: Int) {
        val intent = Intent(HttpProxyService.BROADCAST_START).apply {
            // The port goes out as a string, e.g. 8080 becomes "8080", so readers must use
            // getStringExtra.
            putExtra(HttpProxyService.BROADCAST_START_PORT, port.toString())
            putExtra(HttpProxyService.BROADCAST_STATUS, HttpProxyService.BROADCAST_STATUS_SUCCESS)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun broadcastStartFailure(port: Int) {
        val intent = Intent(HttpProxyService.BROADCAST_START).apply {
            putExtra(HttpProxyService.BROADCAST_START_PORT, port.toString())
            putExtra(HttpProxyService.BROADCAST_STATUS, HttpProxyService.BROADCAST_STATUS_FAILURE)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun broadcastStop() {
        val intent = Intent(HttpProxyService.BROADCAST_STOP)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun broadcastNetworkStop() {
        val intent = Intent(HttpProxyService.BROADCAST_NETWORK_STOP)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
