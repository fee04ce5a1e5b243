/*
 * Collects a top-up amount and a receipt email, validates both as the user types, and passes them
 * with a save-card choice to a listener when Pay is tapped. Focus and text events of both fields
 * feed onSumChanged and onEmailChanged, which set the field errors and then call enablePayButton
 * to recompute the button state from both fields. The email is prefilled from the account once it
 * loads successfully. All subscriptions live in compositeDisposable and are cleared with the view.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.os.Bundle
import android.text.Html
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
import com.telredor.novosibirsk.domain.model.EmailModel
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.utils.CurrencyInputHelper
import com.telredor.novosibirsk.utils.Validators
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChangeEvents

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import org.koin.android.ext.android.inject

@Analytics(Screen.kTopupNewCardScreen)
open class PayWithNewCardFragment : BaseFragment(R.layout.fragment_pay_with_new_card) {

    /**
     * Optional; while it is null, tapping Pay does nothing.
     */
    private var listener: OnFragmentInteractionListener? = null
    fun setOnInteractionListener(onFragmentInteractionListener: OnFragmentInteractionListener) {
        this.listener = onFragmentInteractionListener
    }

    /**
     * Resolved through Koin on first use; its account LiveData supplies the prefilled email.
     */
    private val viewModel: AccountViewModel by inject()

    override fun provideActionBarTitle(): String =
        getString(R.string.pay_with_card__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The agreement string is HTML, and the LinkMovementMethod set next makes its links
        // tappable.
        requireView().findViewById<TextView>(R.id.personal_data_agreement).text =
            Html.fromHtml(getString(R.string.personal_data_agreement))
        requireView().findViewById<TextView>(R.id.personal_data_agreement).movementMethod =
            LinkMovementMethod.getInstance()
        // Limits typed characters to the set the currency helper allows.
        requireView().findViewById<EditText>(R.id.sum).keyListener =
            DigitsKeyListener.getInstance(currencyInputHelper.keyListener)
        val sum = requireView().findViewById<EditText>(R.id.sum)
        // Focus and text changes both rerun validation, so leaving the field also refreshes its
        // error and the button.
        sum.focusChanges()
            .subscribe { onSumChanged() }
            .addTo(compositeDisposable)
        sum.textChangeEvents()
            .subscribe { onSumChanged() }
            .addTo(compositeDisposable)

        val email = requireView().findViewById<EditText>(R.id.email_text)
        email.focusChanges()
            .subscribe { onEmailChanged() }
            .addTo(compositeDisposable)
        email.textChangeEvents()
            .subscribe { onEmailChanged() }
            .addTo(compositeDisposable)

        // Only a SUCCESS result is used; if emails is null or none has the main-email type, the
        // field keeps what it holds. The type is compared with a localized string resource, so it
        // matches only when the backend value equals that text. setText fires the text-change
        // subscription, so the prefilled address is validated and the button updated.
        viewModel.account.observe(
            viewLifecycleOwner,
            { accountResource ->
                if (accountResource.status == Resource.Status.SUCCESS) {
                    val emails = accountResource.data?.emails ?: return@observe
                    val emailModel = emails
                        .firstOrNull { emailModel: EmailModel ->
                            emailModel.type == getString(R.string.autopayment__main_email)
                        } ?: return@observe

                    requireView().findViewById<EditText>(R.id.email_text).setText(emailModel.email)
                }
            }
        )

        // Only the button label follows the switch; the switch state itself is read again when Pay
        // is tapped.
        requireView().findViewById<SwitchMaterial>(R.id.switch_save_card).setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<Button>(R.id.button_pay).text = if (isChecked) {
                requireContext().getString(R.string.pay_with_new_card__pay_with_save)
            } else {
                requireContext().getString(R.string.pay_with_new_card__pay_without_save)
            }
        }

        // The sum passed on comes from the helper's forCardPayment, not straight from the field
        // text.
        requireView().findViewById<Button>(R.id.button_pay).setOnClickListener {
            val emailText = requireView().findViewById<EditText>(R.id.email_text).text.toString()
            val saveCard = requireView().findViewById<SwitchMaterial>(R.id.switch_save_card).isChecked
            this.listener?.onPayWithNewCard(
                currencyInputHelper.forCardPayment(),
                emailText,
                saveCard
            )
        }

        // Sets the sum error and the button state once the view is built, before any user input.
        onSumChanged()
    }

    private fun onEmailChanged() {
        val emailInputLayout = requireView().findViewById<TextInputLayout>(R.id.email_layout)
        val text = requireView().findViewById<EditText>(R.id.email_text).text.toString()
        // An empty field shows no error, so nothing is flagged before the user types; the button
        // still depends on isEmailValid accepting the text.
        emailInputLayout.error = if ((text.isNotEmpty()) && !Validators.isEmailValid(text)) {
            getString(R.string.autopayment__it_is_not_email)
        } else {
            null
        }
        enablePayButton()
    }

    interface OnFragmentInteractionListener {
        fun onPayWithNewCard(sum: Double, email: String, saveCard: Boolean)
    }

    private val compositeDisposable = CompositeDisposable()
    /**
     * Amounts outside 1.0 to 15000.0 fail isConstraintOk, and the prefix text leads the helper's
     * error messages. These initializers run when the fragment is constructed, before
     * onViewCreated, even though they are written below it.
     */
    private val currencyInputHelper = CurrencyInputHelper(
        constraintMin = 1.0,
        constraintMax = 15000.0,
        errorPrefixText = "Сумма платежа"
    )

    private fun onSumChanged() {
        val sumInputLayout = requireView().findViewById<TextInputLayout>(R.id.sum_layout)
        val sumTextView = requireView().findViewById<EditText>(R.id.sum)
        // The helper receives the layout and the field; enablePayButton then reads its
        // isConstraintOk and isValid flags.
        currencyInputHelper.onFocusOrTextChanged(this, sumInputLayout, sumTextView)
        enablePayButton()
    }

    private fun enablePayButton() {
        val button = requireView().findViewById<Button>(R.id.button_pay)
        val emailText = requireView().findViewById<EditText>(R.id.email_text).text.toString()
        // All three checks must hold; otherwise the button is disabled and dimmed to 30% opacity.
        if (Validators.isEmailValid(emailText) &&
            currencyInputHelper.isConstraintOk &&
            currencyInputHelper.isValid
        ) {
            button.alpha = 1.0f
            button.isEnabled = true
        } else {
            button.alpha = 0.3f
            button.isEnabled = false
        }
    }

    // The field subscriptions hold this view, so they end with it
    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose leaves the container usable, so a recreated view can add new
        // subscriptions to it.
        compositeDisposable.clear()
    }
}
