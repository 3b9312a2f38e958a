/*
 * Turns the proxy service's local broadcasts into toasts, and turns failure, stop and network-stop
 * events into a stop of the proxy. Start broadcasts are split by their status extra. Stopping goes
 * through the settings switch while it is still alive, so the switch and the service stay in step;
 * otherwise it stops the service directly.
 */
package com.daldalix.everyproxy.service.socks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.bros.block.R
import com.daldalix.everyproxy.repository.PreferencesRepository
import com.daldalix.everyproxy.service.Services
import java.lang.ref.WeakReference

/**
 * Holds the switch weakly, so this receiver does not keep the view alive after its screen is gone.
 */
class SocksProxyBroadcastReceiver(private val weakRefSwitchCompat: WeakReference<SwitchCompat>) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when(intent.action) {
            "com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_START" -> {
                // Any other status, or a missing one, is ignored, as are unknown actions.
                when (intent.getStringExtra("BROADCAST_STATUS")) {
                    "FAILURE" -> {
                        safeStopSocksService(context)
                        Toast.makeText(context, getFailedToStartMessage(context), Toast.LENGTH_LONG).show()
                    }
                    "SUCCESS" -> Toast.makeText(context, getStartedMessage(context), Toast.LENGTH_LONG).show()
                }
            }
            "com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_STOP" -> {
                safeStopSocksService(context)
                Toast.makeText(context, getStoppedMessage(context), Toast.LENGTH_LONG).show()
            }
            "com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_NETWORK_STOP" -> {
                safeStopSocksService(context)
                Toast.makeText(context, getNetworkStoppedMessage(context), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Built from the saved preferences, not from the broadcast's port extra; for example, a saved
     * address and port 1080 give "address:1080".
     */
    private fun getHostPort(context: Context): String {
        val hostname = PreferencesRepository.getSocksProxyIPAddress(context)
        val port = PreferencesRepository.getSocksProxyPort(context)

        return "$hostname:$port"
    }

    private fun getStartedMessage(context: Context): String {
        return context.getString(R.string.socks_broadcast_receiver_started) + "\n" + getHostPort(context)
    }

    private fun getFailedToStartMessage(context: Context): String {
        return context.getString(R.string.socks_broadcast_receiver_failed)
    }

    private fun getStoppedMessage(context: Context): String {
        return context.getString(R.string.socks_broadcast_receiver_stopped)
    }

    private fun getNetworkStoppedMessage(context: Context): String {
        return context.getString(R.string.socks_broadcast_receiver_network_stopped)
    }

    private fun safeStopSocksService(context: Context) {
        // Ensure the switch actually is toggled off
        val switchCompat = weakRefSwitchCompat.get()
        // Unchecking the switch leaves the stop to whatever reacts to the switch changing; the
        // service is stopped here directly only when the switch has been collected.
        if(switchCompat != null) {
            switchCompat.isChecked = false
        } else {
            Services.stopSocksProxyService(context)
        }
    }

}
