/*
 * Builds a settings screen for an HTTP proxy and a SOCKS proxy, where the user picks the host
 * address, port and optional username and password for each. onCreatePreferences inflates the
 * preference layout and registers the fragment as a listener on the backing SharedPreferences.
 * onViewCreated then runs the setup methods, which fill the host dropdowns and set the starting
 * summaries and enabled states. After that, onSharedPreferenceChanged keeps the port, username and
 * masked-password summaries in step with saved edits until onDestroy unregisters the listener.
 * Each lookup uses findPreference with !!, so a key missing from the layout throws when its setup
 * method or change branch runs.
 */
package com.daldalix.everyproxy

import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Toast
import androidx.preference.DropDownPreference
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.bros.block.R
import com.daldalix.everyproxy.network.CachedNetworkInterfaces
import com.daldalix.everyproxy.repository.PreferencesRepository

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    // The currently selected address comes first, followed by the other available ones.
    private val allHttpAddresses: Array<String>
        get() {
            val selectedAddress = PreferencesRepository.getHttpProxyIPAddress(requireContext())
            val foundAddresses = allNetworkAddresses
            // Removes only the first match; if the saved host is not among the found addresses,
            // nothing is removed and it still leads the list.
            foundAddresses.remove(selectedAddress)

            return mutableListOf(selectedAddress)
                    .apply { addAll(foundAddresses) }
                    .toTypedArray()
        }

    private val allSocksAddresses: Array<String>
        get() {
            val selectedAddress = PreferencesRepository.getSocksProxyIPAddress(requireContext())
            val foundAddresses = allNetworkAddresses
            foundAddresses.remove(selectedAddress)

            return mutableListOf(selectedAddress)
                    .apply { addAll(foundAddresses) }
                    .toTypedArray()
        }

    private val allNetworkAddresses: MutableList<String>
        get() {
            val foundAddresses = mutableListOf<String>()
            foundAddresses.add("0.0.0.0")
            foundAddresses.addAll(CachedNetworkInterfaces.INSTANCE.allNonLoopbackIpv4Addresses)

            return foundAddresses.sortedBy { it }.toMutableList()
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        // The safe call skips registration when the screen has no SharedPreferences, and then no
        // summary updates happen.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        // Unregisters here so that no change callback runs findPreference on a fragment that is
        // being destroyed.
        preferenceScreen?.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing null removes the dividers between preference rows.
        setDivider(null)
        setupHttpPort()
        setupHttpIpAddresses()
        setupHttpBasicAuth()

        setupSocksPort()
        setupSocksIpAddresses()
        setupSocksBasicAuth()
    }

    private fun setupHttpBasicAuth() {
        val useBasicAuthSwitch = findPreference<SwitchPreference>("http_proxy_enable_basic_auth")!!
        val usernamePreference = findPreference<EditTextPreference>("http_proxy_username")!!
        val passwordPreference = findPreference<EditTextPreference>("http_proxy_password")!!
        // Runs each time the edit dialog binds its field, so typed characters are hidden while the
        // user enters them.
        passwordPreference.setOnBindEditTextListener {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        // Both branches write the same summaries and differ only in the enabled flag, which
        // follows the saved switch value.
        if (useBasicAuthSwitch.isChecked) {
            usernamePreference.isEnabled = true
            usernamePreference.summary = usernamePreference.text
            passwordPreference.isEnabled = true
            // The summary shows one asterisk per character, so "abc" becomes "***". Null or empty
            // text gives repeat(0), an empty summary.
            passwordPreference.summary = "*".repeat(
                if (passwordPreference.text?.isNotEmpty() == true) {
                    passwordPreference.text!!.length
                } else {
                    0
                }
            )
        } else {
            usernamePreference.isEnabled = false
            usernamePreference.summary = usernamePreference.text
            passwordPreference.isEnabled = false
            passwordPreference.summary = "*".repeat(
                    if (passwordPreference.text?.isNotEmpty() == true) {
                        passwordPreference.text!!.length
                    } else {
                        0
                    }
            )
        }

        // Runs before the new value is saved. Returning true accepts it, and the fields are then
        // toggled to match.
        useBasicAuthSwitch.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                usernamePreference.isEnabled = true
                passwordPreference.isEnabled = true
            } else {
                usernamePreference.isEnabled = false
                passwordPreference.isEnabled = false
            }

            val context = context
            // The toast tells the user that a restart is needed for the auth change to take
            // effect.
            Toast.makeText(context, R.string.settings_http_proxy_auth_restart_message, Toast.LENGTH_LONG).show()
            true
        }
    }

    private fun setupSocksBasicAuth() {
        val useBasicAuthSwitch = findPreference<SwitchPreference>("socks_proxy_enable_basic_auth")!!
        val usernamePreference = findPreference<EditTextPreference>("socks_proxy_username")!!
        val passwordPreference = findPreference<EditTextPreference>("socks_proxy_password")!!
        // This switch is enabled and disabled together with the SOCKS credential fields.
        val allowDomainNameProtocols = findPreference<SwitchPreference>("socks_proxy_enable_more_secure")!!
        passwordPreference.setOnBindEditTextListener {
            it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        if (useBasicAuthSwitch.isChecked) {
            usernamePreference.isEnabled = true
            usernamePreference.summary = usernamePreference.text
            passwordPreference.isEnabled = true
            passwordPreference.summary = "*".repeat(
                    if (passwordPreference.text?.isNotEmpty() == true) {
                        passwordPreference.text!!.length
                    } else {
                        0
                    }
            )
            allowDomainNameProtocols.isEnabled = true
        } else {
            usernamePreference.isEnabled = false
            usernamePreference.summary = usernamePreference.text
            passwordPreference.isEnabled = false
            passwordPreference.summary = "*".repeat(
                    if (passwordPreference.text?.isNotEmpty() == true) {
                        passwordPreference.text!!.length
                    } else {
                        0
                    }
            )
            allowDomainNameProtocols.isEnabled = false
        }

        useBasicAuthSwitch.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                usernamePreference.isEnabled = true
                passwordPreference.isEnabled = true
                allowDomainNameProtocols.isEnabled = true
            } else {
                usernamePreference.isEnabled = false
                passwordPreference.isEnabled = false
                allowDomainNameProtocols.isEnabled = false
            }

            // Returning true after the toast lets the switch value be saved.
            Toast.makeText(context, R.string.settings_socks_proxy_auth_restart_message, Toast.LENGTH_LONG).show()
            true
        }
    }

    private fun setupHttpIpAddresses() {
        val ipAddresses = findPreference<DropDownPreference>("http_proxy_host")!!
        // The getter runs twice, building two equal arrays. Because entries and values match, the
        // label shown is the exact string that gets stored.
        ipAddresses.entries = allHttpAddresses
        ipAddresses.entryValues = allHttpAddresses
    }

    private fun setupHttpPort() {
        val portPreference = findPreference<EditTextPreference>("http_proxy_port")!!

        // Shows the stored port as the summary; when no port is saved, the text is null and the
        // summary is empty.
        portPreference.summary = portPreference.text
    }

    private fun setupSocksIpAddresses() {
        val ipAddresses = findPreference<DropDownPreference>("socks_proxy_host")!!
        ipAddresses.entries = allSocksAddresses
        ipAddresses.entryValues = allSocksAddresses
    }

    private fun setupSocksPort() {
        val portPreference = findPreference<EditTextPreference>("socks_proxy_port")!!

        portPreference.summary = portPreference.text
    }

    /**
     * Called after a value is written, and only for the six keys listed; other keys, including the
     * auth switches, and a null key match no branch. Only summaries are refreshed here, because
     * the enabled states are already handled by the switch listeners.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "http_proxy_port" -> {
                val portPreference = findPreference<EditTextPreference>(key)!!
                portPreference.summary = portPreference.text
            }
            "http_proxy_password" -> {
                val passwordPreference = findPreference<EditTextPreference>(key)!!
                // Uses the same asterisk masking as the setup methods, so the summary length
                // follows the new password length.
                passwordPreference.summary = "*".repeat(
                        if (passwordPreference.text?.isNotEmpty() == true) {
                            passwordPreference.text!!.length
                        } else {
                            0
                        }
                )
            }
            "http_proxy_username" -> {
                val usernamePreference = findPreference<EditTextPreference>(key)!!
                usernamePreference.summary = usernamePreference.text
            }
            "socks_proxy_port" -> {
                val portPreference = findPreference<EditTextPreference>(key)!!
                portPreference.summary = portPreference.text
            }
            "socks_proxy_password" -> {
                val passwordPreference = findPreference<EditTextPreference>(key)!!
                passwordPreference.summary = "*".repeat(
                        if (passwordPreference.text?.isNotEmpty() == true) {
                            passwordPreference.text!!.length
                        } else {
                            0
                        }
                )
            }
            "socks_proxy_username" -> {
                val usernamePreference = findPreference<EditTextPreference>(key)!!
                usernamePreference.summary = usernamePreference.text
            }
        }
    }
}
