/*
 * Snapshot of one proxy's listen address, auth flag, and mutable sent and received byte totals and
 * per-second rates.
 */
package com.daldalix.everyproxy.service

data class Metrics(
    val host: String,
    val port: Int,
    val authenticated: Boolean,
    var totalBytesSent: Long,
    var currentBytesSentPerSecond: Long,
    var maxBytesSentPerSecond: Long,
    var totalBytesReceived: Long,
    var currentBytesReceivedPerSecond: Long,
    var maxBytesReceivedPerSecond: Long
)
