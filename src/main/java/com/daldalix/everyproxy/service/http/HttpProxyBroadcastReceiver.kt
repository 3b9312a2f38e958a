/*
 * Reacts to the proxy service's start, stop and network-stop broadcasts by showing a long toast.
 * On a start failure or any stop, it also turns the proxy off. When the weakly held switch still
 * exists, turning off means unchecking it. Only once the switch has been collected does it call
 * Services.stopHttpProxyService directly.
 */
package com.daldalix.everyproxy.service.http

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat

import com.bros.block.R
import com.daldalix.everyproxy.repository.PreferencesRepository
import com.daldalix.everyproxy.service.Services

import java.lang.ref.WeakReference

class HttpProxyBroadcastReceiver(private val weakRefSwitchCompat: WeakReference<SwitchCompat>)
    : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            HttpProxyService.BROADCAST_START -> {
                // A status other than the two known values is ignored, so no toast is shown.
                when (intent.getStringExtra(HttpProxyService.BROADCAST_STATUS)) {
                    HttpProxyService.BROADCAST_STATUS_SUCCESS -> {
                        Toast.makeText(
                                context, getStartedMessage(context), Toast.LENGTH_LONG).show()
                    }
                    HttpProxyService.BROADCAST_STATUS_FAILURE -> {
                        safeStopHttpService(context)
                        Toast.makeText(
                                context, getFailedToStartMessage(context), Toast.LENGTH_LONG).show()
                    }
                }
            }
            HttpProxyService.BROADCAST_STOP -> {
                safeStopHttpService(context)
                Toast.makeText(context, getStoppedMessage(context), Toast.LENGTH_LONG).show()
            }
            HttpProxyService.BROADCAST_NETWORK_STOP -> {
                safeStopHttpService(context)
                Toast.makeText(context, getNetworkStoppedMessage(context), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun getStoppedMessage(context: Context): String {
        return context.getString(R.string.http_broadcast_receiver_stopped)
    }

    private fun getNetworkStoppedMessage(context: Context): String {
        return context.getString(R.string.http_broadcast_receiver_network_stopped)
    }

    private fun getFailedToStartMessage(context: Context): String {
        return context.getString(R.string.http_broadcast_receiver_failed)
    }

    private fun getStartedMessage(context: Context): String {
        return context.getString(R.string.http_broadcast_receiver_started) + "\n" + getHostPort(context)
    }

    private fun getHostPort(context: Context): String {
        return "${PreferencesRepository.getHttpProxyIPAddress(context)}:${PreferencesRepository.getHttpProxyPort(context)}"
    }

    /**
     * The weak reference keeps this receiver from holding the switch's view alive. A live switch
     * is unchecked in place of stopping the service here.
     */
    private fun safeStopHttpService(context: Context) {
        val switchCompat = weakRefSwitchCompat.get()
        if (switchCompat != null) {
            switchCompat.isChecked = false
        } else {
            Services.stopHttpProxyService(context)
        }
    }
}
