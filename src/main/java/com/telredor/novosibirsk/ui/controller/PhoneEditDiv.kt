/*
 * Drives a phone number input. On construction it inflates the editor, attaches a formatting mask
 * and a validation watcher, and fills the field from the account's first mobile phone once the
 * account loads. Each text change strips non-digits, validates the rest, sets or clears the layout
 * error and reports the result through onValidAction. isValid reads back that error state.
 */
package com.telredor.novosibirsk.ui.controller

import android.text.Editable
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.view.AfterInputTextWatcher
import com.telredor.novosibirsk.utils.MaskWatcher
import com.telredor.novosibirsk.utils.Validators
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.koin.core.KoinComponent

/**
 * The activity is kept as the lifecycle owner for the account observer, while the base class gets
 * the application context.
 */
class PhoneEditDiv(private val currentActivity: FragmentActivity,
                   containerView: View,
                   val onValidAction: (Boolean) -> Unit) :
        AbstractDiv(currentActivity.applicationContext, containerView), KoinComponent {

    private var phoneNumberView: TextInputEditText? = null
    private var phoneNumberLayout: TextInputLayout? = null

    private val viewModel: AccountViewModel by lazy {
        getKoin().rootScope.get<AccountViewModel>()
    }

    init {
        updateView()
    }

    override fun inflateStub(): View {
        val view = super.inflateStub()
        phoneNumberView = findViewById(R.id.phoneeditor_phone_et)
        phoneNumberLayout = findViewById(R.id.phoneeditor_phone_layout)
        return view
    }

    fun updateView() {
        inflateStub()
        initObservePhone()
    }

    /**
     * Also true before any text change, since the error is only set in onPhoneChanged.
     */
    fun isValid(): Boolean = phoneNumberLayout?.error == null

    val phoneNumber: String? get() = phoneNumberView?.text?.toString()

    fun phoneNumberFocus() {
        phoneNumberView?.requestFocus()
    }

    private fun initObservePhone() {
        // Added before the validation watcher, so the mask runs first on each change.
        phoneNumberView?.addTextChangedListener(MaskWatcher.phoneNumber())
        phoneNumberLayout?.visibility = View.VISIBLE

        viewModel.account.observe(currentActivity, { resource ->
            if (resource.status == Resource.Status.SUCCESS) {
                // Only the first mobile phone is used, and only an empty field is filled with it:
                // text already in the field (filled before, typed or restored) stays.
                resource.data?.phones?.firstOrNull { it.isMobile }?.phoneNumber?.run {
                    phoneNumberView?.takeIf { it.text.isNullOrEmpty() }?.apply {
                        // Appending one character at a time sends each one through the mask and
                        // validation watchers, as typed input would.
                        for (c in this@run) {
                            append(c.toString())
                        }
                    }
                }
            }
        })

        phoneNumberView?.addTextChangedListener(object : AfterInputTextWatcher {
            override fun afterTextChanged(editable: Editable) {
                onPhoneChanged(phoneNumberView?.text.toString())
            }
        })
    }

    private fun onPhoneChanged(phone: String) {
        // Mask formatting is dropped here: for example, "(12) 3-4" becomes "1234" before
        // validation.
        val phoneNumber = phone.filter(Char::isDigit)

        if (Validators.isPhoneValid(phoneNumber)) {
            phoneNumberLayout?.error = null
            onValidAction(true)
        } else {
            phoneNumberLayout?.error = getString(R.string.phoneeditor__layout_error_phone)
            onValidAction(false)
        }
    }
}
