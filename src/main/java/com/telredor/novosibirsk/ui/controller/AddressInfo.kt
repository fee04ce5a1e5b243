/*
 * Fills a header, street and city from an Address, or hides the whole block when the address is
 * null. The three text views are looked up once at construction, so the container must already
 * contain them.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Address

/**
 * Объект описывающий информацию об адресе подключения пользователя.
 */
class AddressInfo(context: Context, containerView: ViewGroup): AbstractDiv(context, containerView) {
    private val header = findViewById<TextView>(R.id.header)
    private val title = findViewById<TextView>(R.id.title)
    private val subtitle = findViewById<TextView>(R.id.subtitle)

    /**
     * Измнение адреса подключения пользователя.
     */
    fun updateView(address: Address?) {
        // A null address only hides the container, so the previous texts stay in place until the
        // next non-null call.
        if (address != null) {
            baseView.visibility = View.VISIBLE
            header.text = context.getString(R.string.connect_address)
            title.text = address.street
            subtitle.text = address.city
        } else {
            baseView.visibility = View.GONE
        }
    }
}
