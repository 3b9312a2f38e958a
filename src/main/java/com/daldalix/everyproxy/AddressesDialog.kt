/*
 * Shows a list dialog of the IPv4 addresses held by CachedNetworkInterfaces, sorted by the
 * elements' natural order and rendered one per row through their toString.
 */
package com.daldalix.everyproxy

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import com.bros.block.R
import com.daldalix.everyproxy.network.CachedNetworkInterfaces

class AddressesDialog : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = requireActivity().layoutInflater
        @SuppressLint("InflateParams")
        val view = layoutInflater.inflate(R.layout.dialog_addresses, null)

        // sortedBy returns a new list, so the shared cache itself is left in its own order.
        val addresses = CachedNetworkInterfaces.INSTANCE.allIpv4Addresses.sortedBy { it }
        // simple_list_item_1 is a single TextView row, which ArrayAdapter fills from each element.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, addresses)
        val listView = view.findViewById<ListView>(R.id.addresses_list_view)
        listView.adapter = adapter

        val builder = AlertDialog.Builder(requireContext())
        return builder
            .setView(view)
            .create()
    }
}
