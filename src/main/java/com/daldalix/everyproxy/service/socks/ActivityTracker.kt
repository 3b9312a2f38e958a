package com.daldalix.everyproxy.service.socks

import com.daldalix.everyproxy.service.Metrics
import io.netty.channel.ChannelDuplexHandler
import java.util.Timer
import java.util.TimerTask

/**
 * Starts its own one-second timer as soon as it is constructed, rolling the shared counters up
 * into the given metrics until [stop], which rolls up what is left once more, so a stopped
 * proxy's bytes stay its own and the next start begins at zero.
 */
internal class ActivityTracker(private val metrics: Metrics) : ChannelDuplexHandler() {
    private val timer = Timer()

    fun stop() {
        timer.cancel()
        drain.run()
    }

    // Every second, move the shared byte counters into the metrics
    private val drain = object: TimerTask() {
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
        }

    init {
        timer.schedule(drain, 0, 1000)
    }
}
