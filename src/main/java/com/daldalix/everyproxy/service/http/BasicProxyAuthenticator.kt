/*
 * Checks proxy credentials against one fixed username and password pair. A request passes only
 * when both match exactly, and a null user or password fails.
 */
package com.daldalix.everyproxy.service.http

import org.littleshoot.proxy.ProxyAuthenticator

internal class BasicProxyAuthenticator(
        private val username: String,
        private val password: String
) : ProxyAuthenticator {

    override fun authenticate(user: String?, password: String?): Boolean {
        return user.equals(username) && password.equals(this.password)
    }

    override fun getRealm(): String {
        return "Android Proxy"
    }
}
