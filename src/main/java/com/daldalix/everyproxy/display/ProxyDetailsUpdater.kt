/*
 * Fills a proxy details panel from the metrics of a running proxy service, and both the HTTP and
 * SOCKS updaters call it once a second. It writes the host, port and authentication mode, formats
 * the send and receive rates and totals, and gives the received share of each pair to a
 * DoughnutView. Rates go through bytesToRate, and shares through percentage or percentageOfTotal.
 */
package com.daldalix.everyproxy.display

import android.content.Context
import android.text.format.Formatter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bros.block.R
import com.daldalix.everyproxy.network.CachedNetworkInterfaces
import com.daldalix.everyproxy.service.ProxyService
import com.daldalix.everyproxy.view.DoughnutView

object ProxyDetailsUpdater {
    fun updateProxyDetails(context: Context, proxyDetails: ConstraintLayout, service: ProxyService?) {
        // A null service, or a service with no metrics, leaves every view as it was.
        val metrics = service?.getMetrics()
        if (metrics != null) {
            // A wildcard host means the proxy listens on every interface, so the plural label is
            // used and the reachable non-loopback IPv4 addresses are listed next to it.
            if (metrics.host == "0.0.0.0") {
                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_label).text =
                    context.getString(R.string.fragment_home_screen_proxy_details_hosts)
                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_text).text =
                    context.getString(
                        R.string.fragment_home_screen_proxy_details_hosts_text, metrics.host,
                        CachedNetworkInterfaces.INSTANCE.allNonLoopbackIpv4Addresses.joinToString(", ")
                    )
            } else {
                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_label).text =
                    context.getString(R.string.fragment_home_screen_proxy_details_host)
                proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_hosts_text).text = metrics.host
            }

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_port_text).text =
                metrics.port.toString()

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_authentication_text).text =
                context.getString(
                    if (metrics.authenticated) {
                        R.string.fragment_home_screen_proxy_details_authentication_basic
                    } else {
                        R.string.fragment_home_screen_proxy_details_authentication_none
                    }
                )

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_sent_max_text).text =
                bytesToRate(context, metrics.maxBytesSentPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_sent_current_text).text =
                bytesToRate(context, metrics.currentBytesSentPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_sent_total_text).text =
                Formatter.formatShortFileSize(context, metrics.totalBytesSent)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_received_max_text).text =
                bytesToRate(context, metrics.maxBytesReceivedPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_received_current_text).text =
                bytesToRate(context, metrics.currentBytesReceivedPerSecond)

            proxyDetails.findViewById<TextView>(R.id.fragment_home_screen_proxy_details_received_total_text).text =
                Formatter.formatShortFileSize(context, metrics.totalBytesReceived)

            val chart = proxyDetails.findViewById<DoughnutView>(R.id.fragment_home_screen_proxy_details_chart)
            // The chart takes the received share, and sent makes up the remainder: max rates of
            // 300 received and 100 sent give 75.
            chart.updateMax(percentage(metrics.maxBytesReceivedPerSecond, metrics.maxBytesSentPerSecond))
            // With no current traffic both slices are set to 0 rather than 50/50, so the ring can
            // show idle.
            if (metrics.currentBytesReceivedPerSecond == 0L && metrics.currentBytesSentPerSecond == 0L) {
                chart.updateCurrent(0.0, 0.0)
            } else {
                // Receive-only traffic is pinned to 100. Send-only traffic falls through to
                // percentageOfTotal, which gives 0, and the sent slice then becomes 100.
                val current = if (metrics.currentBytesReceivedPerSecond > 0 && metrics.currentBytesSentPerSecond == 0L) {
                    100.0
                } else {
                    percentageOfTotal(metrics.currentBytesReceivedPerSecond, metrics.currentBytesSentPerSecond)
                }
                chart.updateCurrent(current, 100 - current)
            }
            chart.updateTotal(percentage(metrics.totalBytesReceived, metrics.totalBytesSent))
            // The view is only told to redraw after all three values have been set.
            chart.invalidate()
        }
    }

    /**
     * Converts bytes to bits and picks a decimal unit, truncating by integer division: 100 bytes
     * is 800 bps, 200 bytes is 1600 bits shown as 1 Kbps, and 150000 bytes is 1200000 bits shown
     * as 1 Mbps.
     */
    private fun bytesToRate(context: Context, bytes: Long): String {
        val bits = bytes * 8
        return if (bits < 1000) {
            context.getString(R.string.fragment_home_screen_proxy_details_bps, bits.toString())
        } else if (bits < 1000 * 1000) {
            context.getString(R.string.fragment_home_screen_proxy_details_Kbps, (bits / 1000).toString())
        } else {
            context.getString(R.string.fragment_home_screen_proxy_details_Mbps, (bits / (1000 * 1000)).toString())
        }
    }

    /**
     * Guards the division in percentageOfTotal: no traffic either way gives an even 50, and
     * received with nothing sent gives 100.
     */
    private fun percentage(received: Long, sent: Long): Double =
        when {
            received == 0L && sent == 0L -> 50.0
            sent == 0L -> 100.0
            else -> percentageOfTotal(received, sent)
        }


    /**
     * The received fraction of the combined count, as a percentage; sent is widened to Double
     * before adding, so the sum cannot overflow Long.
     */
    private fun percentageOfTotal(received: Long, sent: Long): Double =
        (received.toDouble() / (sent + received.toDouble())) * 100.0
}
