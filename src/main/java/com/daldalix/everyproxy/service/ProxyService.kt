/*
 * Lets a proxy service report its current Metrics, or null.
 */
package com.daldalix.everyproxy.service

interface ProxyService {
    fun getMetrics(): Metrics?
}
