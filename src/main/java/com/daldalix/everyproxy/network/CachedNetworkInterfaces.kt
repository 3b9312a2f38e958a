/*
 * Caches the device's IPv4 addresses as strings under one fixed key, so that once-a-second UI
 * refreshes do not enumerate network interfaces on every call.
 */
package com.daldalix.everyproxy.network

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import java.util.concurrent.TimeUnit

class CachedNetworkInterfaces {
    /**
     * A read made more than five seconds after the last load triggers a reload.
     */
    private val networkCache: LoadingCache<String, List<String>> =
        CacheBuilder.newBuilder()
            .refreshAfterWrite(5, TimeUnit.SECONDS)
            .build(object : CacheLoader<String, List<String>>() {
                override fun load(key: String) = NetworkUtil.allIpv4Addresses().map { it.hostAddress }
            })

    val allIpv4Addresses
        get() = networkCache["ALL_IPS"]

    val allNonLoopbackIpv4Addresses
        get() = networkCache["ALL_IPS"].toMutableList().apply { remove("127.0.0.1") }

    companion object {
        val INSTANCE = CachedNetworkInterfaces()
    }
}
