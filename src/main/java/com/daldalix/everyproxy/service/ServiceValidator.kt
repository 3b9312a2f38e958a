/*
 * Checks proxy settings before a start and reports each failure as a long Toast. Each Toast joins
 * two string resources, filled with the proxy name and the offending value. The address is checked
 * before the port. The basic-auth check only decides whether credentials are passed on; it does
 * not block the start.
 */
package com.daldalix.everyproxy.service

import android.content.Context
import android.widget.Toast

import com.bros.block.R
import com.daldalix.everyproxy.network.NetworkUtil

object ServiceValidator {
    /**
     * NetworkUtil.isIPAddressUp decides the result. On false the user sees the toast and false is
     * returned; on true nothing is shown.
     */
    private fun isIPAddressAvailable(proxyName: String, ipAddress: String, context: Context): Boolean {
        if (!NetworkUtil.isIPAddressUp(ipAddress)) {
            val failedToStartProxyMessage = context.getString(R.string.service_validator_failed_to_start_proxy, proxyName)
            val addressNotAvailableMessage = context.getString(R.string.service_validator_address_not_available, ipAddress)
            Toast.makeText(context, "$failedToStartProxyMessage\n$addressNotAvailableMessage", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    private fun isPortAvailable(proxyName: String, port: Int, context: Context): Boolean {
        if (!NetworkUtil.portAvailable(port)) {
            val failedToStartProxyMessage = context.getString(R.string.service_validator_failed_to_start_proxy, proxyName)
            val portNotAvailableMessage = context.getString(R.string.service_validator_port_not_available, port.toString())
            Toast.makeText(context, "$failedToStartProxyMessage\n$portNotAvailableMessage", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * The && short-circuits, so an unavailable address skips the port check and at most one toast
     * appears.
     */
    fun isProxyHostPortAvailable(proxyName: String, ipAddress: String, port: Int, context: Context) =
        isIPAddressAvailable(proxyName, ipAddress, context) &&
                isPortAvailable(proxyName, port, context)

    /**
     * Returns true only when auth is switched on and both credentials are non-empty. For example,
     * enabled with password "" shows a toast and returns false, while disabled returns false with
     * no toast.
     */
    fun isBasicAuthenticationEnabled(basicAuthEnabled: Boolean, username: String?, password: String?, context: Context): Boolean {
        if (basicAuthEnabled) {
            return if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
                val usernameOrPasswordMessage = context.getString(R.string.service_validator_username_or_password)
                val continuingWithoutAuth = context.getString(R.string.service_validator_continuing_without_auth)
                Toast.makeText(context, "$usernameOrPasswordMessage\n$continuingWithoutAuth", Toast.LENGTH_LONG).show()

                false;
            } else {
                true;
            }
        }

        return false;
    }

}
