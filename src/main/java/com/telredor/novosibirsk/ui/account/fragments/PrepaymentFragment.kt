/*
 * Lets the user make a prepayment on a subscription, limited by the subscription's price bounds
 * and the account balance. The subscription id and price are passed in as arguments by newInstance
 * and read in onCreate. Once the view exists, the balance from the shared view model decides
 * whether the amount form or the need-money state is shown. Input goes through
 * CurrencyInputHelper, whose checks enable or disable the pay button, and a tap sends the payment
 * off the main thread. Each outcome replaces the form with one status panel, whose button leads
 * back or to payment method selection.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.os.Bundle
import android.text.Editable
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.SubsPrice
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.utils.hideKeyboard
import com.telredor.novosibirsk.ui.view.AfterInputTextWatcher
import com.telredor.novosibirsk.utils.CurrencyInputHelper
import com.telredor.novosibirsk.utils.Format
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import org.koin.android.ext.android.getKoin

class PrepaymentFragment : BaseFragment(R.layout.fragment_prepayment) {

    // Private Fields
    private lateinit var listener: OnFragmentInteractionListener
    /**
     * Resolved lazily from Koin's root scope on first use, so the fragment shares the instance
     * held there rather than owning one.
     */
    private val viewModel: AccountViewModel by lazy { getKoin().rootScope.get() }
    /**
     * Holds the payment request so it can be cleared in onDestroyView.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set in onCreate only when the arguments carry a price. initSumField and the later steps read
     * it, so a fragment built without newInstance fails there.
     */
    private lateinit var subsPrice: SubsPrice
    /**
     * Created in initSumField. onSumChanged and prePayment read it, and both run only after it is
     * built, because the text watcher and the pay button are wired after its creation.
     */
    private lateinit var currencyInputHelper: CurrencyInputHelper

    /**
     * Stays 0 when the arguments hold no id, since Bundle.getLong falls back to 0.
     */
    var subscriptionId: Long = 0

    /**
     * Must be called before the need-money button is tapped, because that click reads the lateinit
     * listener.
     */
    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    override fun provideActionBarTitle(): String =
        getString(R.string.prepayment__title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            subscriptionId = it.getLong(SUBSCRIPTION_ID)
            it.getParcelable<SubsPrice?>(SUBS_PRICE)?.let { subsPrice = it }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initObserveBalance()
    }

    interface OnFragmentInteractionListener {
        fun onSelectPaymentMethod()
    }

    private fun initObserveBalance() {
        // Only SUCCESS is acted on; other statuses leave the screen as it is. A success with no
        // data or no balance shows the error state.
        viewModel.balance.observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) {
                it.data?.balance?.let { balance ->
                    initSumField(balance)
                } ?: return@observe stateError()
            }
        }
    }


    /**
     * Picks the upper bound for the amount from the balance and the price limits. With min 100 and
     * max 500: a balance of 50 shows need money and builds no form; 300 caps input at 300; 700
     * caps it at 500 and offers the checkbox.
     */
    private fun initSumField(balance: Double) {

        // The entered sum is capped by the maximum prepayment when the balance exceeds it
        val maxValue = when {
            // The return leaves initSumField, so no helper, watcher or form is set up in this
            // case.
            subsPrice.minCostPrePay > balance -> return stateNeedMoney()
            balance > subsPrice.maxCostPrePay -> {
                showCheckBox();subsPrice.maxCostPrePay
            }
            else -> balance
        }
        currencyInputHelper = CurrencyInputHelper(
            subsPrice.minCostPrePay,
            maxValue,
            getString(R.string.prepayment__set_layout_et_hint_sum),
        )
        // Limits the characters the user can type to the set the helper supplies.
        requireView().findViewById<TextInputEditText>(R.id.et_prepayment_set_sum)
            .keyListener = DigitsKeyListener.getInstance(currencyInputHelper.keyListener)
        requireView().findViewById<TextInputEditText>(R.id.et_prepayment_set_sum)
            .addTextChangedListener(object : AfterInputTextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    // The helper first updates the layout and field from the new text, so
                    // onSumChanged reads its refreshed checks.
                    currencyInputHelper.onFocusOrTextChanged(
                        this@PrepaymentFragment,
                        requireView().findViewById(R.id.layout_prepayment_set_sum),
                        requireView().findViewById(R.id.et_prepayment_set_sum)
                    )
                    onSumChanged()
                }
            })
        fillSetLayout()
    }

    /**
     * The button is enabled only when both helper checks pass, and only then is the layout's error
     * cleared. The disabled look uses 0.3 alpha, as in the other places that disable it.
     */
    private fun onSumChanged() {
        if (!currencyInputHelper.isConstraintOk || !currencyInputHelper.isValid) {
            requireView().findViewById<Button>(R.id.btn_prepayment).apply {
                alpha = 0.3f
                isEnabled = false
            }
        } else {
            requireView().findViewById<TextInputLayout>(R.id.layout_prepayment_set_sum)
                .error = null
            requireView().findViewById<Button>(R.id.btn_prepayment).apply {
                alpha = 1f
                isEnabled = true
            }
        }
    }

    private fun prePayment() {
        // With the checkbox checked, the amount sent is costRest from the price, not the typed or
        // filled-in text.
        val sum = when (requireView().findViewById<MaterialCheckBox>(R.id.cb_prepayment_set).isChecked) {
            true -> subsPrice.costRest
            else -> currencyInputHelper.forPayment()
        }

        // The request runs on the IO scheduler, and its results are handled on the main thread,
        // where the views are touched.
        viewModel.payForAService(subscriptionId, sum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                requireView().findViewById<ProgressBar>(R.id.pb_prepayment)
                    .visibility = View.VISIBLE
                // Disabled while the payment is pending, so a second tap sends no second payment
                requireView().findViewById<Button>(R.id.btn_prepayment).apply {
                    alpha = 0.3f
                    isEnabled = false
                }
            }
            .doOnEvent { _, _ -> onSumChanged() }
            .subscribe(
                { r ->
                    if (r.code() == 202) stateSuccess() else stateError()
                },
                { stateError() }
            )
            .addTo(compositeDisposable)
    }

    /**
     * Shows the min and max labels and swaps the progress bar for the form. The pay button starts
     * disabled until the first valid input.
     */
    private fun fillSetLayout() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_prepayment_set_max)
            .text = getString(
                R.string.cost_value,
                Format.currency(subsPrice.maxCostPrePay, true)
            )

        requireView().findViewById<AppCompatTextView>(R.id.tv_prepayment_set_min)
            .text = getString(
                R.string.cost_value,
                Format.currency(subsPrice.minCostPrePay, true)
            )

        requireView().findViewById<ProgressBar>(R.id.pb_prepayment)
            .visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_prepayment_set)
            .visibility = View.VISIBLE

        requireView().findViewById<Button>(R.id.btn_prepayment).apply {
            text = getString(R.string.prepayment__btn_pay)
            alpha = 0.3f
            isEnabled = false
            visibility = View.VISIBLE
            // This click replaces any earlier listener, and each state method replaces it again.
            setOnClickListener {
                prePayment()
            }
        }
    }

    /**
     * Shown only when the balance exceeds the maximum prepayment.
     */
    private fun showCheckBox() {
        requireView().findViewById<MaterialCheckBox>(R.id.cb_prepayment_set).apply {
            setOnCheckedChangeListener { _, check ->
                when (check) {
                    true -> {
                        // Setting the text fires the text watcher, so the helper and pay button
                        // update to the filled-in maximum before the field is locked. Unchecking
                        // unlocks the field but keeps the filled-in text.
                        requireView().findViewById<TextInputEditText>(R.id.et_prepayment_set_sum)
                            .setText(Format.currency(subsPrice.maxCostPrePay, true))
                        requireView().findViewById<TextInputEditText>(R.id.et_prepayment_set_sum)
                            .isEnabled = false
                    }
                    else -> requireView().findViewById<TextInputEditText>(R.id.et_prepayment_set_sum)
                        .isEnabled = true
                }
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * The status panels reuse the pay button with new text and a new click action, so the earlier
     * pay listener no longer fires.
     */
    private fun stateSuccess() {
        requireView().findViewById<ImageView>(R.id.iv_prepayment_status)
            .setImageResource(R.drawable.bg_help_success)
        requireView().findViewById<TextView>(R.id.tv_prepayment_status_title)
            .text = getString(R.string.prepayment__status_success_title)
        requireView().findViewById<TextView>(R.id.tv_prepayment_status)
            .text = getString(R.string.prepayment__status_success)

        requireView().findViewById<Button>(R.id.btn_prepayment).apply {
            text = getString(R.string.prepayment__btn_understand)
            visibility = View.VISIBLE
            setOnClickListener {
                activity?.onBackPressed()
            }
        }
        hideKeyboard()
        showState()
    }

    private fun stateNeedMoney() {
        requireView().findViewById<ImageView>(R.id.iv_prepayment_status)
            .setImageResource(R.drawable.bg_help_error)
        requireView().findViewById<TextView>(R.id.tv_prepayment_status_title)
            .text = getString(R.string.insufficient_funds)
        requireView().findViewById<TextView>(R.id.tv_prepayment_status)
            .text = getString(R.string.prepayment__status_need_money)


        requireView().findViewById<Button>(R.id.btn_prepayment).apply {
            text = getString(R.string.voluntary_block__need_pay)
            visibility = View.VISIBLE
            setOnClickListener {
                // The listener is told first, then the fragment leaves through a back press.
                listener.onSelectPaymentMethod()
                activity?.onBackPressed()
            }
        }
        showState()

    }

    private fun stateError() {
        requireView().findViewById<ImageView>(R.id.iv_prepayment_status)
            .setImageResource(R.drawable.bg_help_error)
        requireView().findViewById<TextView>(R.id.tv_prepayment_status_title)
            .text = getString(R.string.prepayment__status_error_title)
        requireView().findViewById<TextView>(R.id.tv_prepayment_status)
            .text = getString(R.string.prepayment__status_error)

        requireView().findViewById<Button>(R.id.btn_prepayment).apply {
            text = getString(R.string.prepayment__btn_understand)
            visibility = View.VISIBLE
            setOnClickListener {
                activity?.onBackPressed()
            }
        }
        hideKeyboard()
        showState()
    }

    /**
     * Shared by all three outcomes: hides the progress bar and the form, then shows the status
     * panel.
     */
    private fun showState() {
        requireView().findViewById<ProgressBar>(R.id.pb_prepayment)
            .visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_prepayment_set)
            .visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_prepayment_status)
            .visibility = View.VISIBLE
    }


    // The payment's callbacks use the view, so they end with it
    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }

    companion object {
        private const val SUBSCRIPTION_ID = "subscriptionId"
        private const val SUBS_PRICE = "subsPrice"

        @JvmStatic
        fun newInstance(subscriptionId: Long, subscriptionPrice: SubsPrice) = PrepaymentFragment().apply {
            arguments = Bundle().apply {
                putLong(SUBSCRIPTION_ID, subscriptionId)
                putParcelable(SUBS_PRICE, subscriptionPrice)
            }
        }
    }
}
