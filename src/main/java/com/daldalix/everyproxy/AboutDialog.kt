/*
 * Builds the about dialog: inflates its layout, fills the version line from the package manager,
 * and wires three buttons that each hand a web address to whatever app handles ACTION_VIEW. The
 * finished view is wrapped in a plain AlertDialog with no title or buttons of its own.
 */
package com.daldalix.everyproxy

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import com.bros.block.R

class AboutDialog : AppCompatDialogFragment() {

    companion object {
        /**
         * Log tag, used only when the package lookup below fails.
         */
        private val TAG = AboutDialog::class.java.canonicalName
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        // The null parent is deliberate: the dialog supplies the container once setView is called,
        // so there is no root to inflate against here.
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.dialog_about, null)

        try {
            // Looks up the package named by the app_package string resource; flag 0 asks for no
            // extra details, and only versionName is read from the result.
            val packageInfo = requireActivity().packageManager
                .getPackageInfo(getString(R.string.app_package), 0)
            val version = view.findViewById<TextView>(R.id.about_version)
            version.text = getString(R.string.about_version_text, packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Unable to retrieve the package info.")
        }

        val playStoreLink = view.findViewById<Button>(R.id.about_play_store_link)
        playStoreLink.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.daldalix.everyproxy")
            )
            startActivity(intent)
        }

        val websiteLink = view.findViewById<Button>(R.id.about_website_link)
        websiteLink.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/"))
            startActivity(intent)
        }

        val googleGroupLink = view.findViewById<Button>(R.id.about_google_group_link)
        googleGroupLink.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://groups.google.com/forum/#!forum/app-discussion")
            )
            startActivity(intent)
        }

        val builder = AlertDialog.Builder(requireContext())
        return builder
            .setView(view)
            .create()

    }
}
