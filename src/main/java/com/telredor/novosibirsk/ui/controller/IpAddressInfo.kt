/*
 * Shows an IP address row under a fixed header and hides the whole view when the address is null.
 * Each call sets visibility explicitly, so the row reappears when a later update supplies an
 * address.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telredor.novosibirsk.R

class IpAddressInfo(context: Context, containerView: ViewGroup) : AbstractDiv(context, containerView) {

    private val header: TextView = findViewById(R.id.header)
    private val title: TextView = findViewById(R.id.title)

    fun updateView(ipAddress: String?) {
        if (ipAddress != null) {
            baseView.visibility = View.VISIBLE
            header.text = context.getString(R.string.ip_address)
            title.text = ipAddress
        } else {
            baseView.visibility = View.GONE
        }
    }
}
