package com.daldalix.everyproxy.repository

import android.content.Context

import androidx.preference.PreferenceManager

object PreferencesRepository {

    fun getHttpProxyIPAddress(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getString("http_proxy_host", "0.0.0.0")!!

    /**
     * The port is kept as text, so it is parsed here. A value that fails toInt, such as "abc" or
     * "", yields 8080 instead of throwing.
     */
    fun getHttpProxyPort(context: Context) = try {
        PreferenceManager.getDefaultSharedPreferences(context).getString("http_proxy_port", "8080")!!.toInt()
    } catch (e: NumberFormatException) {
        8080
    }

    fun getHttpProxyPowerSave(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("http_proxy_power_save", true)

    fun getHttpProxyAutoStartAtStartup(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("http_proxy_auto_start", false)

    fun getHttpProxyEnableBasicAuth(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("http_proxy_enable_basic_auth", false)

    /**
     * Returns null when no username is stored; Services hands it to ServiceValidator, which treats
     * null and empty alike.
     */
    fun getHttpProxyUsername(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getString("http_proxy_username", null)

    fun getHttpProxyPassword(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getString("http_proxy_password", null)

    fun getSocksProxyIPAddress(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getString("socks_proxy_host", "0.0.0.0")!!

    /**
     * Same parsing rule as the HTTP port, falling back to 1080 when the stored text is not a
     * number.
     */
    fun getSocksProxyPort(context: Context) = try {
        PreferenceManager.getDefaultSharedPreferences(context).getString("socks_proxy_port", "1080")!!.toInt()
    } catch (e: NumberFormatException) {
        1080
    }

    fun getSocksProxyPowerSave(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("socks_proxy_power_save", true)

    fun getSocksProxyAutoStartAtStartup(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("socks_proxy_auto_start", false)

    fun getSocksProxyEnableBasicAuth(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("socks_proxy_enable_basic_auth", false)

    fun getSocksProxyUsername(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("socks_proxy_username", null)

    fun getSocksProxyPassword(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getString("socks_proxy_password", null)

    fun getSocksProxyEnableMoreSecure(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("socks_proxy_enable_more_secure", false)
}
