/*
 * Offers helpers to check local addresses and ports. allIpv4Addresses enumerates IPv4 addresses,
 * and both isIPAddressUp and the address cache build on it. portAvailable probes a port by binding
 * to it.
 */
package com.daldalix.everyproxy.network

import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.SocketException

object NetworkUtil {
    /**
     * The wildcard strings count as up without enumerating interfaces; any other string must match
     * an address on an up interface, and a SocketException gives false.
     */
    fun isIPAddressUp(ipAddress: String) =
        ipAddress == "0.0.0.0" || ipAddress == "::" || ipAddress == "0:0:0:0:0:0:0:0" || try {
            allIpv4Addresses().any { it.getHostAddress() == ipAddress }
        } catch (ignored: SocketException) {
            false
        }

    fun allIpv4Addresses(): List<InetAddress> = arrayListOf<InetAddress>().apply {
        val networkInterfaces = NetworkInterface.getNetworkInterfaces()

        while (networkInterfaces.hasMoreElements()) {
            networkInterfaces.nextElement().let { networkInterface ->
                if (networkInterface.isUp) {
                    networkInterface.interfaceAddresses.forEach {
                        // Only IPv4 addresses of interfaces that are up are collected, so loopback
                        // stays in when its interface is up.
                        if (it.address is Inet4Address) {
                            add(it.address)
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns true only if a ServerSocket can bind the port right now; the socket is closed in
     * finally. Port 0 binds any free port, so it always returns true.
     */
    fun portAvailable(port: Int): Boolean {
        var ss: ServerSocket? = null
        return try {
            ss = ServerSocket(port).apply {
                reuseAddress = true
            }
            true
        } catch (e: Exception) {
            false
        } finally {
            if (ss != null) {
                try {
                    ss.close()
                } catch (e: IOException) {
                }
            }
        }
    }
}
