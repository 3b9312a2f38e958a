package com.daldalix.everyproxy.service.socks

import com.daldalix.everyproxy.service.Metrics
import io.netty.channel.ChannelDuplexHandler
import java.util.Timer
import java.util.TimerTask

/**
 * Starts its own one-second timer as soon as it is constructed, rolling the shared counters up
 * into the given metrics until [stop], so a stopped proxy no longer drains the counters.
 */
internal class ActivityTracker(private val metrics: Metrics) : ChannelDuplexHandler() {
    private val timer = Timer()

    fun stop() = timer.cancel()

    init {
        // Every second, move the shared byte counters into the metrics
        timer.schedule(object: TimerTask() {
            override fun run() {
                // The counter is read and cleared in one call. Bytes counted after this go to the
                // next tick. Example: 2048 pending means total +2048 and current 2048.
                val bytesSent = com.daldalix.everyproxy.proxy.socks.ActivityTracker.INSTANCE.bytesSentCounter.getAndSet(0)
                metrics.totalBytesSent += bytesSent
                metrics.currentBytesSentPerSecond = bytesSent
                // Keeps the highest one-second value seen since these metrics were created.
                if(bytesSent > metrics.maxBytesSentPerSecond) {
                    metrics.maxBytesSentPerSecond = bytesSent
                }

                val bytesReceived = com.daldalix.everyproxy.proxy.socks.ActivityTracker.INSTANCE.bytesReceivedCounter.getAndSet(0)
                metrics.totalBytesReceived += bytesReceived
                metrics.currentBytesReceivedPerSecond = bytesReceived
                if(bytesReceived > metrics.maxBytesReceivedPerSecond) {
                    metrics.maxBytesReceivedPerSecond = bytesReceived
                }
            }
        }, 0, 1000)
    }
}
