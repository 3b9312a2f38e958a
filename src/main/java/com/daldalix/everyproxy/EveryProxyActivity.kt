/*
 * Hosts the app's single fragment container, starting on HomeScreenFragment and swapping in
 * SettingsFragment on a back-stack entry. Menu handling, the up arrow and the back key all route
 * through goToSettingsFragment and goToHomeScreenFragment. isSettingsFragment checks which
 * fragment occupies the container, and that decides whether the up arrow shows, whether the
 * settings item is visible and what back does. The about and addresses items open dialog fragments
 * on top without touching the container.
 */
package com.daldalix.everyproxy

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.bros.block.R

class EveryProxyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_every_proxy)
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_every_proxy_toolbar))

        // The check lets layouts without the container skip fragment setup entirely.
        if (findViewById<View?>(R.id.activity_every_proxy_fragment_container) != null) {
            // If this activity was restored then there's no need to create a default fragment
            // again.
            if (savedInstanceState != null) {
                // The fragment manager brings back whichever fragment was showing, so the up arrow
                // is set here to match it.
                supportActionBar?.setDisplayHomeAsUpEnabled(isSettingsFragment())
                return
            }

            val homeScreenFragment = HomeScreenFragment()
            // Launch extras become the home fragment's arguments.
            homeScreenFragment.arguments = intent.extras
            supportFragmentManager
                .beginTransaction()
                .add(
                    R.id.activity_every_proxy_fragment_container,
                    homeScreenFragment,
                    HomeScreenFragment::class.java.canonicalName
                )
                .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Hides the settings item while settings is already showing.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_settings)
            .isVisible = !isSettingsFragment()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {

            // The toolbar up arrow, shown only on settings, returns home the same way the back key
            // does.
            android.R.id.home -> {
                goToHomeScreenFragment()
                return true
            }

            R.id.action_about -> {
                val aboutDialog = AboutDialog()
                aboutDialog.show(supportFragmentManager, AboutDialog::class.java.canonicalName)
                return true
            }

            R.id.action_addresses -> {
                val addressesDialog = AddressesDialog()
                addressesDialog.show(
                    supportFragmentManager,
                    AddressesDialog::class.java.canonicalName
                )
                return true
            }

            R.id.action_settings -> {
                goToSettingsFragment()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }

    }

    override fun onBackPressed() {
        if (isSettingsFragment()) {
            goToHomeScreenFragment()
        } else {
            super.onBackPressed()
        }
    }

    private fun goToSettingsFragment() {
        // Shown so the user can return; goToHomeScreenFragment hides it again.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Reuse the settings fragment if one already exists.
        val existingSettingsFragment = supportFragmentManager.findFragmentByTag(
            SettingsFragment::class.java.canonicalName
        ) as SettingsFragment?

        val fragmentToUse = existingSettingsFragment ?: SettingsFragment()

        // Using replace plus addToBackStack means that popping the stack puts HomeScreenFragment
        // back in the container.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.activity_every_proxy_fragment_container,
                fragmentToUse, SettingsFragment::class.java.canonicalName
            )
            .addToBackStack(null)
            .commit()
    }

    private fun goToHomeScreenFragment() {
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // The pop is immediate, so the container has changed before this returns; with an empty
        // stack it does nothing and returns false.
        supportFragmentManager.popBackStackImmediate()
    }

    private fun isSettingsFragment(): Boolean =
        supportFragmentManager.findFragmentById(
            R.id.activity_every_proxy_fragment_container
        ) is SettingsFragment
}
