/*
 * Counts the bytes the proxy exchanges with upstream servers. Each chunk is added both to running
 * totals in the shared Metrics object and to per-second counters. A timer fires once a second,
 * copies those counters into the current-rate fields, raises the recorded peaks when they are
 * exceeded, and zeroes the counters. The byte callbacks and the timer task all lock the tracker
 * instance, so a chunk counted during a tick lands wholly in one second. stop() cancels the timer,
 * after which no more rates are published.
 */
package com.daldalix.everyproxy.service.http

import com.daldalix.everyproxy.service.Metrics

import java.util.Timer
import java.util.TimerTask

import org.littleshoot.proxy.ActivityTrackerAdapter
import org.littleshoot.proxy.FullFlowContext

internal class ActivityTracker(private val metrics: Metrics) : ActivityTrackerAdapter() {

    /**
     * The timer resets these to zero each second. For example, chunks of 300 and 700 bytes within
     * one tick publish a rate of 1000.
     */
    private var bytesSentThisSecond = 0L
    private var bytesReceivedThisSecond = 0L
    private val timer = Timer()

    /** Stops the per-second timer; the proxy calls it when it stops. */
    fun stop() = timer.cancel()

    init {
        // Publishes the per-second rates and resets the counters once a second
        timer.schedule(
                object : TimerTask() {
                    override fun run() = synchronized(this@ActivityTracker) {
                        val sent = bytesSentThisSecond
                        metrics.currentBytesSentPerSecond = sent
                        if (sent > metrics.maxBytesSentPerSecond) {
                            metrics.maxBytesSentPerSecond = sent
                        }
                        bytesSentThisSecond = 0

                        val received = bytesReceivedThisSecond
                        metrics.currentBytesReceivedPerSecond = received
                        if (received > metrics.maxBytesReceivedPerSecond) {
                            metrics.maxBytesReceivedPerSecond = received
                        }
                        bytesReceivedThisSecond = 0
                    }
                }, 0, 1000
        )
    }

    @Synchronized
    override fun bytesSentToServer(ctx: FullFlowContext?, numberOfBytes: Int) {
        metrics.totalBytesSent += numberOfBytes
        bytesSentThisSecond += numberOfBytes
    }

    @Synchronized
    override fun bytesReceivedFromServer(ctx: FullFlowContext?, numberOfBytes: Int) {
        metrics.totalBytesReceived += numberOfBytes
        bytesReceivedThisSecond += numberOfBytes
    }
}
