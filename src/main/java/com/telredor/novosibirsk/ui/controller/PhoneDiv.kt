/*
 * Shows a phone number in a lazily inflated stub and hides the view when there is no number.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import com.telredor.novosibirsk.R

class PhoneDiv(context: Context, containerView: View) : AbstractDiv(context, containerView) {

    private var phoneNumberView: TextView? = null

    fun updateView(phoneNumber: String?) {
        if (phoneNumber != null) {
            inflateStub()
            phoneNumberView!!.text = phoneNumber
        } else {
            // If baseView is still the stub, it was never inflated, so there is nothing to hide.
            if (baseView !is ViewStub) {
                baseView.visibility = View.GONE
            }
        }
    }

    override fun inflateStub(): View {
        val view = super.inflateStub()
        phoneNumberView = findViewById(R.id.phone_number)
        return view
    }

}
