/*
 * Shows a form for paying with a saved card, where the user enters an amount and an e-mail
 * address, and passes the amount, the e-mail and the card to a host listener. The card comes in
 * through the arguments bundle built by newInstance and is read in onCreate, before onViewCreated
 * uses its masked number. Every focus or text change in either field re-runs that field's check
 * and then recomputes whether the pay button is enabled from both fields together. The account's
 * main e-mail is prefilled once the account loads, and the Rx field subscriptions live only as
 * long as the view.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.CardInfo
import com.telredor.novosibirsk.utils.CurrencyInputHelper
import com.telredor.novosibirsk.utils.Validators
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChangeEvents
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.android.ext.android.inject

@Analytics(Screen.kTopupSavedCardScreen)
open class PayWithSavedCardFragment : BaseFragment(R.layout.fragment_pay_with_saved_card) {
    private val viewModel by inject<AccountViewModel>()

    /**
     * This one helper keeps the amount's validation state. onFocusOrTextChanged updates it,
     * enablePayButton reads isConstraintOk and isValid, and forCardPayment produces the amount
     * sent on payment.
     */
    private val currencyInputHelper = CurrencyInputHelper(
        1.0, 15000.0, "Сумма платежа"
    )



    /**
     * clear() disposes the subscriptions but keeps the container usable, so a recreated view can
     * add new ones.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Stays null until the host calls setOnInteractionListener. It must be set before the pay
     * button is pressed.
     */
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Assigned only in onCreate from the arguments. Reading it before then, or without a CARD_INFO
     * argument, throws UninitializedPropertyAccessException.
     */
    private lateinit var cardInfo: CardInfo

    fun setOnInteractionListener(onFragmentInteractionListener: OnFragmentInteractionListener) {
        this.listener = onFragmentInteractionListener
    }

    override fun provideActionBarTitle(): String {
        return getString(R.string.pay_with_card__title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getParcelable<CardInfo>(CARD_INFO)?.let {
                cardInfo = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.personal_data_agreement).text =
            Html.fromHtml(getString(R.string.personal_data_agreement))
        requireView().findViewById<TextView>(R.id.personal_data_agreement).movementMethod =
            LinkMovementMethod.getInstance()

        // Typed input is limited to the characters in the helper's keyListener string.
        requireView().findViewById<EditText>(R.id.sum).keyListener =
            DigitsKeyListener.getInstance(currencyInputHelper.keyListener)

        // Focus changes re-run the amount check as well as text changes, so an error can appear or
        // clear when the user leaves the field.
        requireView().findViewById<EditText>(R.id.sum).focusChanges()
            .subscribe { onSumChanged() }
            .addTo(compositeDisposable)

        requireView().findViewById<TextView>(R.id.sum).textChangeEvents()
            .subscribe { onSumChanged() }
            .addTo(compositeDisposable)

        requireView().findViewById<EditText>(R.id.email_text).focusChanges()
            .subscribe { onEmailChanged() }
            .addTo(compositeDisposable)

        requireView().findViewById<TextView>(R.id.email_text).textChangeEvents()
            .subscribe { onEmailChanged() }
            .addTo(compositeDisposable)

        // Prefill the e-mail field with the account's main e-mail, if there is one
        viewModel.getAccount().observe(viewLifecycleOwner) {
            // Loading and error results leave the field unchanged. On success, the first e-mail
            // whose type equals the localized main-email string is used, and if none matches
            // nothing is prefilled.
            if (it.status == Resource.Status.SUCCESS) {
                it.data?.emails?.firstOrNull {
                    it.type == getString(R.string.autopayment__main_email)
                }?.let {
                    // setText fires the text-change subscription, so onEmailChanged runs and the
                    // button state follows the prefilled address.
                    requireView().findViewById<EditText>(R.id.email_text).setText(it.email)
                }
            }
        }

        requireView().findViewById<EditText>(R.id.sum).setOnFocusChangeListener { v, hasFocus ->
            onSumChanged()
        }

        requireView().findViewById<TextView>(R.id.sum)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    onSumChanged()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

        requireView().findViewById<Button>(R.id.button_pay).apply {
            // The label is formatted with the card's masked number, which needs cardInfo to have
            // been set in onCreate.
            text = context.getString(R.string.pay_with_saved_card__pay, cardInfo.maskedPan)
            setOnClickListener { onButtonPay() }
        }

        // Runs once without user input so the error and the button state match the initial
        // contents.
        onSumChanged()
    }

    private fun onEmailChanged() {
        val til = requireView().findViewById<TextInputLayout>(R.id.email_layout)
        val email = requireView().findViewById<EditText>(R.id.email_text).text.toString()
        // An empty field shows no error. The button still depends on isEmailValid in
        // enablePayButton.
        if (email.isNotEmpty()) {
            if (!Validators.isEmailValid(email)) {
                til.error = getString(R.string.autopayment__it_is_not_email)
            } else {
                til.error = null
            }
        } else {
            til.error = null
        }

        enablePayButton()
    }

    private fun onSumChanged() {

        val til = requireView().findViewById<TextInputLayout>(R.id.sum_layout)
        currencyInputHelper.onFocusOrTextChanged(this, til, requireView().findViewById(R.id.sum))

        enablePayButton()
    }

    private fun enablePayButton() {
        val btn = requireView().findViewById<Button>(R.id.button_pay)
        val email = requireView().findViewById<EditText>(R.id.email_text).text.toString()
        // The button is enabled only when the e-mail is valid and both amount flags hold. In every
        // other case it is disabled and dimmed to 0.3 alpha.
        if (Validators.isEmailValid(email) &&
            currencyInputHelper.isConstraintOk && currencyInputHelper.isValid
        ) {
            btn.alpha = 1f
            btn.isEnabled = true
        } else {
            btn.alpha = 0.3f
            btn.isEnabled = false
        }
    }

    // The field subscriptions hold this view, so they end with it
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }

    internal fun onButtonPay() {
        val email = requireView().findViewById<EditText>(R.id.email_text).text.toString()
        // The amount comes from the helper rather than from the raw text, while the e-mail is sent
        // exactly as typed.
        val sum = currencyInputHelper.forCardPayment()
        listener!!.onPayWithSavedCard(sum, email, cardInfo)
    }

    /**
     * Implemented by the host, which receives the values collected in onButtonPay.
     */
    interface OnFragmentInteractionListener {
        fun onPayWithSavedCard(sum: Double, email: String, cardInfo: CardInfo)
    }

    companion object {
        private const val CARD_INFO = "cardInfo"

        /**
         * Stores the card under CARD_INFO, the key onCreate reads back. The arguments bundle is
         * kept when the fragment is recreated, so the card comes back too.
         */
        @JvmStatic
        fun newInstance(cardInfo: CardInfo) =
            PayWithSavedCardFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(CARD_INFO, cardInfo)
                }
            }
    }
}
