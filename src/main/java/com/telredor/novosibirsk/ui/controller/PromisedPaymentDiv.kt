/*
 * Binds the promised-payment text and button to a PromisedPaymentInfoModel. update may run
 * repeatedly, and it enables the button again each time.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.domain.model.PromisedPaymentInfoModel
import com.telredor.novosibirsk.utils.Format

/**
 * The promised payment on the balance screen: offered with its button while it can be taken,
 * described while it is active, hidden where the customer has no internet service.
 */
class PromisedPaymentDiv(context: Context, containerView: View, onActivate: () -> Unit) : AbstractDiv(context, containerView) {

    private val text: TextView = findViewById(R.id.tv_balance_promised_payment)
    private val button: Button = findViewById(R.id.btn_balance_promised_payment)

    init {
        button.setOnClickListener {
            // The button is disabled at once so that repeated taps cannot start a second
            // activation; update or onActivationFailed enables it again.
            button.isEnabled = false
            onActivate()
        }
    }

    fun update(info: PromisedPaymentInfoModel?) {
        // A null info counts as disabled, so both views are hidden.
        val enabled = info?.isPromisedPaymentEnabled == true
        text.visibility = if (enabled) View.VISIBLE else View.GONE
        // The button shows only for an enabled payment that is not yet active. info cannot be null
        // here, because enabled is false for null.
        button.visibility = if (enabled && !info!!.isPromisedPaymentActive) View.VISIBLE else View.GONE
        button.isEnabled = true
        if (info == null || !enabled) return
        text.text = if (info.isPromisedPaymentActive) {
            getString(R.string.promised_payment__active, Format.currency(info.amount), Format.date(info.startDate))
        } else {
            getString(R.string.promised_payment__offer, Format.currency(info.amount))
        }
    }

    /** The activation failed: the offer stands again. */
    fun onActivationFailed() {
        button.isEnabled = true
    }
}
