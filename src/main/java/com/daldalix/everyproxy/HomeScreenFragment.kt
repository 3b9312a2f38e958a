/*
 * Drives the home screen's two on/off switches, one for the HTTP proxy service and one for the
 * SOCKS proxy service, each paired with a details panel. Each switch first mirrors its service's
 * isRunning flag. When toggled, it starts or stops the service through Services and attaches a
 * display updater to the panel while the service runs. One broadcast receiver per service is
 * registered with LocalBroadcastManager for that service's start, stop and network-stop actions
 * and is given only a weak reference to its switch. onDestroyView undoes all of this so a
 * recreated view starts from scratch.
 */
package com.daldalix.everyproxy

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bros.block.R
import com.daldalix.everyproxy.display.HttpProxyDetailsDisplayUpdater
import com.daldalix.everyproxy.display.SocksProxyDetailsDisplayUpdater
import com.daldalix.everyproxy.service.Services
import com.daldalix.everyproxy.service.http.HttpProxyBroadcastReceiver
import com.daldalix.everyproxy.service.http.HttpProxyService
import com.daldalix.everyproxy.service.socks.SocksProxyBroadcastReceiver
import com.daldalix.everyproxy.service.socks.SocksProxyService

import java.lang.ref.WeakReference

class HomeScreenFragment : Fragment() {

    /**
     * Non-null only after the matching service was seen running or was started from this fragment;
     * stopListening is called on it when the switch is turned off or the view is destroyed.
     */
    private var httpProxyDetailsDisplayUpdater: HttpProxyDetailsDisplayUpdater? = null
    private var socksProxyDetailsDisplayUpdater: SocksProxyDetailsDisplayUpdater? = null

    /**
     * The receivers hold these weak references rather than the switches, so clearing them in
     * onDestroyView releases the receivers' hold on the old view's switches.
     */
    private var weakRefSwitchCompatHttp: WeakReference<SwitchCompat>? = null
    private var weakRefSwitchCompatSocks: WeakReference<SwitchCompat>? = null
    /**
     * Every receiver registered by this view, kept so each one can be unregistered when the view
     * goes away.
     */
    private val receivers = mutableListOf<android.content.BroadcastReceiver>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHttpProxySwitch(view)
        setupSocksProxySwitch(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        weakRefSwitchCompatHttp?.clear()
        weakRefSwitchCompatSocks?.clear()
        httpProxyDetailsDisplayUpdater?.stopListening()
        socksProxyDetailsDisplayUpdater?.stopListening()
        // The next view registers its own receivers; these would repeat every toast.
        receivers.forEach { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        receivers.clear()
    }

    private fun setupHttpProxySwitch(view: View) {
        val switchCompat = view.findViewById<SwitchCompat>(R.id.fragment_home_screen_http_proxy_switch)
        weakRefSwitchCompatHttp = WeakReference(switchCompat)
        val details = view.findViewById<ConstraintLayout>(R.id.fragment_home_screen_http_proxy_details)
        // Set before the listener is attached, so reflecting an already running service does not
        // call startHttpProxyService again.
        if (HttpProxyService.isRunning) {
            switchCompat.isChecked = true
            setupHttpProxyDetailsUpdater(details)
        }
        switchCompat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // A false return means the service did not start, and the switch is flipped back.
                val started = Services.startHttpProxyService(requireContext())
                if (started) {
                    setupHttpProxyDetailsUpdater(details)
                } else {
                    // Unchecking re-enters this listener with false, which also runs the stop
                    // branch below.
                    switchCompat.isChecked = false
                }
            } else {
                httpProxyDetailsDisplayUpdater?.stopListening()
                Services.stopHttpProxyService(requireContext())
            }
        }
        // Must follow the weak reference assignment above, because the receiver is built from it
        // with a non-null assertion.
        registerHttpBroadcastReceiver()
    }

    private fun setupHttpProxyDetailsUpdater(details: ConstraintLayout) {
        // Each call builds a new updater and starts it listening at once; the field keeps only the
        // latest one.
        httpProxyDetailsDisplayUpdater =
            HttpProxyDetailsDisplayUpdater(requireContext(), details)
                .also {
                    it.listenForUpdates()
                }
    }

    private fun setupSocksProxySwitch(view: View) {
        val switchCompat = view.findViewById<SwitchCompat>(R.id.fragment_home_screen_socks_proxy_switch)
        weakRefSwitchCompatSocks = WeakReference(switchCompat)
        val details = view.findViewById<ConstraintLayout>(R.id.fragment_home_screen_socks_proxy_details)
        // Same order as the HTTP switch: the running state is reflected before the listener
        // exists, so no second start is issued.
        if (SocksProxyService.isRunning) {
            switchCompat.isChecked = true
            setupSocksProxyDetailsUpdater(details)
        }
        switchCompat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val started = Services.startSocksProxyService(requireContext())
                if (started) {
                    setupSocksProxyDetailsUpdater(details)
                } else {
                    // As with HTTP, unchecking here re-enters the listener and runs the stop
                    // branch.
                    switchCompat.isChecked = false
                }
            } else {
                socksProxyDetailsDisplayUpdater?.stopListening()
                Services.stopSocksProxyService(requireContext())
            }
        }
        registerSocksBroadcastReceiver()
    }

    private fun setupSocksProxyDetailsUpdater(details: ConstraintLayout) {
        socksProxyDetailsDisplayUpdater =
            SocksProxyDetailsDisplayUpdater(requireContext(), details)
                .also {
                    it.listenForUpdates()
                }
    }

    private fun registerHttpBroadcastReceiver() {
        // One receiver instance serves all three actions; it is recorded in receivers before
        // registration so onDestroyView can unregister it.
        val httpProxyBroadcastReceiver =
            HttpProxyBroadcastReceiver(weakRefSwitchCompatHttp!!).also { receivers += it }
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                httpProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_START")
            )
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                httpProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_STOP")
            )
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                httpProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.http.HttpProxyService.BROADCAST_NETWORK_STOP")
            )
    }

    private fun registerSocksBroadcastReceiver() {
        val socksProxyBroadcastReceiver =
            SocksProxyBroadcastReceiver(weakRefSwitchCompatSocks!!).also { receivers += it }
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                socksProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_START")
            )
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                socksProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_STOP")
            )
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                socksProxyBroadcastReceiver,
                IntentFilter("com.daldalix.everyproxy.service.socks.SocksProxyService.BROADCAST_NETWORK_STOP")
            )
    }
}
