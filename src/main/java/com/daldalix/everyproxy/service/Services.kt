/*
 * Starts and stops the HTTP and SOCKS proxy services from the stored preferences. A start reads
 * host and port, lets ServiceValidator veto it, and packs the settings into a start Intent. It
 * then launches the service in the foreground and returns whether it was launched. A stop binds to
 * a running service with a one-shot ServiceConnection, which calls the service's stop method once
 * connected and then unbinds itself.
 */
package com.daldalix.everyproxy.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.daldalix.everyproxy.repository.PreferencesRepository
import com.daldalix.everyproxy.service.http.HttpProxyService
import com.daldalix.everyproxy.service.socks.SocksProxyService

object Services {
    /**
     * One-shot connection: boundContext must be set before bindService, so onServiceConnected can
     * unbind through the same context that bound it.
     */
    private class ServiceConnectionHttpProxy: ServiceConnection {
        var boundContext: Context? = null

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as HttpProxyService.HttpProxyServiceBinder
            val httpProxyService = binder.service
            // Stops the proxy through the binder's service reference, then unbinds so the
            // connection is released right after its single use.
            httpProxyService.stopHttpProxy(true)
            boundContext?.unbindService(this)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Returns false without launching when the host or port check fails. Credentials are attached
     * only when ServiceValidator accepts them, so a half-filled login starts the proxy without
     * auth.
     */
    fun startHttpProxyService(context: Context): Boolean {
        val ipAddress = PreferencesRepository.getHttpProxyIPAddress(context)
        val port = PreferencesRepository.getHttpProxyPort(context)
        if (!ServiceValidator.isProxyHostPortAvailable("HTTP", ipAddress, port, context)) {
            return false
        }

        val serviceIntent = Intent(context, HttpProxyService::class.java).apply {
            action = "com.daldalix.everyproxy.service.http.HttpProxyService.START_SERVICE"
            putExtra("START_SERVICE_HOST", ipAddress)
            putExtra("START_SERVICE_PORT", port)

            if (ServiceValidator.isBasicAuthenticationEnabled(
                    PreferencesRepository.getHttpProxyEnableBasicAuth(context),
                    PreferencesRepository.getHttpProxyUsername(context),
                    PreferencesRepository.getHttpProxyPassword(context),
                    context)) {
                // Credentials are read again from preferences rather than reused from the check
                // above.
                putExtra("START_SERVICE_USERNAME", PreferencesRepository.getHttpProxyUsername(context))
                putExtra("START_SERVICE_PASSWORD", PreferencesRepository.getHttpProxyPassword(context))
            }
        }
        // ContextCompat uses startForegroundService on Android 8.0 and later, and startService
        // below it.
        ContextCompat.startForegroundService(context, serviceIntent)

        return true
    }

    fun stopHttpProxyService(context: Context) {
        // Binding only when isRunning is set matters, because BIND_AUTO_CREATE would otherwise
        // create the service just to stop it.
        if (HttpProxyService.isRunning) {
            context.bindService(Intent(context, HttpProxyService::class.java), ServiceConnectionHttpProxy().apply { boundContext = context }, Context.BIND_AUTO_CREATE)
        }
    }

    private class ServiceConnectionSocksProxy: ServiceConnection {
        var boundContext: Context? = null

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Same one-shot flow as the HTTP connection: stop the SOCKS proxy, then unbind.
            val binder = service!! as SocksProxyService.SocksProxyServiceBinder
            val socksProxyService = binder.service
            socksProxyService.stopSocksProxy(true)
            boundContext?.unbindService(this)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Mirrors startHttpProxyService with the SOCKS keys and action, returning false when
     * validation fails.
     */
    fun startSocksProxyService(context: Context): Boolean {
        val ipAddress = PreferencesRepository.getSocksProxyIPAddress(context)
        val port = PreferencesRepository.getSocksProxyPort(context)
        if (!ServiceValidator.isProxyHostPortAvailable("SOCKS", ipAddress, port, context)) {
            return false
        }

        val serviceIntent = Intent(context, SocksProxyService::class.java).apply {
            action = "com.daldalix.everyproxy.service.socks.SocksProxyService.START_SERVICE"
            putExtra("START_SERVICE_HOST", ipAddress)
            putExtra("START_SERVICE_PORT", port)

            if (ServiceValidator.isBasicAuthenticationEnabled(
                    PreferencesRepository.getSocksProxyEnableBasicAuth(context),
                    PreferencesRepository.getSocksProxyUsername(context),
                    PreferencesRepository.getSocksProxyPassword(context),
                    context)) {
                putExtra("START_SERVICE_USERNAME", PreferencesRepository.getSocksProxyUsername(context))
                putExtra("START_SERVICE_PASSWORD", PreferencesRepository.getSocksProxyPassword(context))

                // The more-secure flag is sent only alongside accepted credentials; without auth
                // the extra is absent from the Intent.
                putExtra("START_SERVICE_MORE_SECURE", PreferencesRepository.getSocksProxyEnableMoreSecure(context))
            }
        }
        ContextCompat.startForegroundService(context, serviceIntent)

        return true
    }
    fun stopSocksProxyService(context: Context) {
        if (SocksProxyService.isRunning) {
            context.bindService(Intent(context, SocksProxyService::class.java), ServiceConnectionSocksProxy().apply { boundContext = context }, Context.BIND_AUTO_CREATE);
        }
    }
}
