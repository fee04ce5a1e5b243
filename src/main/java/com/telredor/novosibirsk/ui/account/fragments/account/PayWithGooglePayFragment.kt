/*
 * Collects a top-up amount and an email, checks them as the user types, launches Google Pay with
 * the amount, and sends the returned token to the backend. onViewCreated wires the sum and email
 * fields to onSumChanged and onEmailChanged, which both recompute whether the pay button is
 * enabled. onPayButton stores the email and price in the view model, then asks the listener to
 * start the Google Pay activity. The result comes back through onActivityResult or a direct
 * onGooglePayResult call, which reads the stored info, posts the payment and routes the HTTP
 * outcome to listener callbacks. The stored info is cleared at the end of onGooglePayResult.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.GooglePay
import com.telredor.novosibirsk.app.analytics.Analytics
import com.telredor.novosibirsk.app.analytics.Screen
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.GooglePayment
import com.telredor.novosibirsk.app.backend.dto.PendingGooglePayPaymentInfo
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.fragments.listener.PaymentFragmentInteractionListener
import com.telredor.novosibirsk.utils.CurrencyInputHelper
import com.telredor.novosibirsk.utils.Validators
import com.telredor.novosibirsk.utils.once
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChangeEvents
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.json.JSONObject
import org.koin.android.ext.android.getKoin

@Analytics(Screen.kTopupMobileScreen)
class PayWithGooglePayFragment : BaseFragment(R.layout.fragment_pay_with_google_pay) {

    /**
     * Resolved lazily from the Koin root scope on first access, not from this fragment's own
     * scope.
     */
    private val viewModel: AccountViewModel by lazy {
        getKoin().rootScope.get<AccountViewModel>()
    }

    /**
     * Must be set through setOnFragmentInteractionListener before the pay button is pressed or a
     * result arrives; otherwise the lateinit access throws.
     */
    private lateinit var listener: OnFragmentInteractionListener

    /**
     * This one helper instance supplies the key listener, the validity flags and both amount
     * formats, so they all reflect the same input state.
     */
    private var currencyInputHelper = CurrencyInputHelper(1.0, 15000.0,
        "Сумма платежа")

    /**
     * Cleared rather than disposed in onDestroyView, so the same container can take new
     * subscriptions if the view is created again.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    interface OnFragmentInteractionListener {
        val paymentsClient: PaymentsClient
        fun onPayWithGooglePaySuccess()
        fun onPayWithGooglePayError()
        fun onPayWithGooglePayAcs(gatewayUrl: String?)
        fun invokeGooglePayActivity(request: PaymentDataRequest, callerFragment: Fragment)
    }

    /**
     * Cancels the field subscriptions so their handlers no longer call requireView once the view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }

    fun setOnFragmentInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun provideActionBarTitle() = getString(R.string.pay_with_card__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.personal_data_agreement).text =
            Html.fromHtml(getString(R.string.personal_data_agreement))
        view.findViewById<TextView>(R.id.personal_data_agreement).movementMethod =
            LinkMovementMethod.getInstance()
        // Limits the characters that can be typed into the sum field to the set the currency
        // helper allows.
        view.findViewById<EditText>(R.id.sum).keyListener = DigitsKeyListener
            .getInstance(currencyInputHelper.keyListener)
        // RxBinding focus and text streams emit their current value on subscribe, so the button
        // state is computed as soon as the view is set up, before any typing.
        view.findViewById<View>(R.id.sum).focusChanges().subscribe { onSumChanged() }
            .addTo(compositeDisposable)
        view.findViewById<EditText>(R.id.sum).textChangeEvents().subscribe { onSumChanged() }
            .addTo(compositeDisposable)
        view.findViewById<View>(R.id.email_text).focusChanges().subscribe { onEmailChanged() }
            .addTo(compositeDisposable)
        view.findViewById<TextView>(R.id.email_text).textChangeEvents()
            .subscribe { onEmailChanged() }
            .addTo(compositeDisposable)
        view.findViewById<View>(R.id.button_pay).setOnClickListener { onPayButton() }
        // Prefills the email with the first account email whose type matches the main-email
        // string, or an empty string if none matches or there is no data. The setText call itself
        // fires onEmailChanged.
        viewModel.account.once(this) {
            requireView().findViewById<EditText>(R.id.email_text)
                .setText(it.data?.emails?.firstOrNull { e -> e.type == getString(R.string.autopayment__main_email) }?.email
                    ?: "")
        }
    }

    /**
     * An empty field shows no error, so the form starts clean; only non-empty text that fails
     * validation gets the message.
     */
    private fun onEmailChanged() {
        requireView().let {
            it.findViewById<TextInputLayout>(R.id.email_layout).error =
                if (it.findViewById<EditText>(R.id.email_text).text.toString()
                        .isNotEmpty() && !Validators.isEmailValid(
                        it.findViewById<EditText>(R.id.email_text).text.toString()
                    )
                ) getString(R.string.autopayment__it_is_not_email) else null
        }
        enablePayButton()
    }

    private fun onSumChanged() {
        requireView().let {
            currencyInputHelper.onFocusOrTextChanged(
                this,
                it.findViewById(R.id.sum_layout),
            it.findViewById(R.id.sum)
            )
        }
        enablePayButton()
    }

    /**
     * The button is enabled only when the email is valid and the currency helper reports both its
     * constraint and its validity as satisfied.
     */
    private fun enablePayButton() {
        requireView().findViewById<View>(R.id.button_pay).let {
            it.isEnabled = Validators.isEmailValid(
                requireView().findViewById<EditText>(R.id.email_text).text.toString()
            )
                    && currencyInputHelper.isConstraintOk
                    && currencyInputHelper.isValid
        }
    }

    /**
     * If GooglePay returns no request, or the JSON cannot be rebuilt into a PaymentDataRequest,
     * nothing happens. The pending info is saved before the activity starts because the result
     * arrives in a separate callback that reads it.
     */
    private fun onPayButton() {
        val paymentDataRequest = GooglePay.getPaymentDataRequest(currencyInputHelper.forGooglePay())
        paymentDataRequest?.run {
            PaymentDataRequest.fromJson(this.toString())?.run {
                viewModel.setPendingGooglePayPaymentInfo(
                    PendingGooglePayPaymentInfo(
                        requireView().findViewById<EditText>(R.id.email_text).text.toString(),
                        currencyInputHelper.forCardPayment()
                    )
                )
                listener.invokeGooglePayActivity(this, this@PayWithGooglePayFragment)
            }
        }
    }

    /**
     * Request codes other than GOOGLE_PAY_REQUEST fall through untouched after the superclass
     * call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only Google Pay's results are handled here.
        if (requestCode == PaymentFragmentInteractionListener.GOOGLE_PAY_REQUEST)
            onGooglePayResult(resultCode, data)
    }

    /**
     * Public so a host can forward the Google Pay result directly. RESULT_CANCELED matches neither
     * branch, so a cancelled payment only clears the pending info.
     */
    fun onGooglePayResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                // These two not-null assertions sit outside the try, so a missing pending info or
                // intent throws instead of reaching the error callback.
                val informationPayment = viewModel.pendingGooglePayPaymentInfo!!
                val result = PaymentData.getFromIntent(data!!)!!.toJson()
                try {
                    // Missing paymentMethodData or token keys throw JSONException, which the catch
                    // below turns into onPayWithGooglePayError.
                    val paymentMethodData = JSONObject(result).getJSONObject("paymentMethodData")
                    val token = paymentMethodData.getJSONObject("tokenizationData")
                        .getString("token")
                    // The token string is sent as URL-safe Base64 with no line breaks, so "+" and
                    // "/" become "-" and "_".
                    val stringBody = Base64.encodeToString(
                        token.toByteArray(Charsets.UTF_8),
                        Base64.URL_SAFE or Base64.NO_WRAP
                    )
                    // Email and price are passed by value here, so clearing the pending info
                    // afterwards does not affect this request.
                    viewModel.createPayment(
                        stringBody, informationPayment.email, informationPayment.price
                    ).observe(viewLifecycleOwner) {
                        // Any status other than SUCCESS with data, or ERROR, is treated as in
                        // progress and shows the progress layer.
                        if (it.status == Resource.Status.SUCCESS && it.data != null) {
                            requireView().findViewById<ConstraintLayout>(R.id.progress_layer).visibility = View.GONE
                            // 201 means paid, 202 means 3-D Secure is needed, and 409 or 500
                            // report an error. Any other code hides the progress layer without
                            // calling the listener.
                            when (it.data.code()) {
                                201 -> listener.onPayWithGooglePaySuccess()
                                202 -> {
                                    val body = it.data.body()?.string()
                                    // A 202 body with no mobile3dSecureUrl is reported as an
                                    // error, not as an ACS redirect.
                                    val mobile3dSecureUrl = ObjectMapper().readValue<GooglePayment>(
                                        body, GooglePayment::class.java
                                    ).mobile3dSecureUrl
                                    mobile3dSecureUrl?.let { listener.onPayWithGooglePayAcs(it) }
                                        ?: listener.onPayWithGooglePayError()
                                }
                                409, 500 -> {
                                    listener.onPayWithGooglePayError()
                                }
                            }
                        } else if (it.status == Resource.Status.ERROR) {
                            requireView().findViewById<ConstraintLayout>(R.id.progress_layer).visibility = View.GONE
                            listener.onPayWithGooglePayError()
                        } else
                            requireView().findViewById<ConstraintLayout>(R.id.progress_layer).visibility = View.VISIBLE
                    }
                } catch (e: Throwable) {
                    listener.onPayWithGooglePayError()
                }
            }
            // Google Pay's own failure result is passed on as a generic payment error.
            AutoResolveHelper.RESULT_ERROR -> {
                AutoResolveHelper.getStatusFromIntent(data)
                listener.onPayWithGooglePayError()
            }
        }
        // Runs after both branches, so a later result cannot reuse an old email and price.
        viewModel.setPendingGooglePayPaymentInfo(null)
    }
}
