/*
 * On device boot, reads two saved auto-start flags and starts the HTTP proxy service, the SOCKS
 * proxy service, both or neither accordingly.
 */
package com.daldalix.everyproxy.startup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.daldalix.everyproxy.repository.PreferencesRepository
import com.daldalix.everyproxy.service.Services

class StartupReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Both parameters are nullable in this signature; if either is missing, the receiver
        // returns without doing anything.
        if (context == null || intent == null) {
            return
        }

        // Only the boot-completed action is handled; any other broadcast is ignored.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            val preferencesRepository = PreferencesRepository

            // HTTP proxy service
            val autoStartHttpProxyAtStart = preferencesRepository.getHttpProxyAutoStartAtStartup(context)
            // The flags are checked independently, so starting one service does not depend on the
            // other.
            if (autoStartHttpProxyAtStart) {
                Services.startHttpProxyService(context)
            }

            // SOCKS proxy service
            val autoStartSocksProxyAtStart = preferencesRepository.getSocksProxyAutoStartAtStartup(context)
            if (autoStartSocksProxyAtStart) {
                Services.startSocksProxyService(context)
            }
        }
    }
}
