/*
 * Fills an installment subscription card from a Subscription and its SubsPrice: the title, the
 * total cost, the first payment, the monthly fee, the paid and outstanding amounts, and a progress
 * bar. An info icon opens and closes the price details panel with an animated transition. Texts
 * switch between test-period and regular wording according to isTest. The prepayment area passes
 * clicks to the listener, directly for a paying subscription or after a confirmation dialog during
 * a test.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.SubsPrice
import com.telredor.novosibirsk.app.backend.dto.Subscription
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.TimeUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Date

class InstallmentCardDiv(
    context: Context,
    containerView: View,
    var listener: OnItemClickListener
) : AbstractDiv(context, containerView) {

    private val name: TextView = findViewById(R.id.name)
    private val info: TextView = findViewById(R.id.info)
    private val containerSubsPrice: ConstraintLayout = findViewById(R.id.cl_subs_price)

    private val price: TextView = findViewById(R.id.price)
    private val firstPaymentDateTitle: TextView = findViewById(R.id.first_payment_date_title)
    private val firstPaymentDateValue: TextView = findViewById(R.id.first_payment_date_value)
    private val firstPaymentValue: TextView = findViewById(R.id.first_payment_value)
    private val monthlyFeeValue: TextView = findViewById(R.id.monthly_fee_value)
    private val paidAmountValue: TextView = findViewById(R.id.paid_amount_value)
    private val outstandingAmountValue: TextView = findViewById(R.id.outstanding_amount_value)
    private val paymentProgressBar: ProgressBar = findViewById(R.id.payment_progress_bar)
    private val ivInstallmentInfoLink: ImageView = findViewById(R.id.iv_installment_info_link)
    private val clSubsPrice: ConstraintLayout = findViewById(R.id.cl_subs_price)
    private val clInstallmentPrepayment: ConstraintLayout =
        findViewById(R.id.cl_installment_prepayment)
    private val tvInstallmentPrepayment: TextView = findViewById(R.id.tv_installment_prepayment)


    /**
     * Needs both the subscription and its price. If either is missing, it shows only the name and
     * a no-price message and hides the price panel. Calling it again replaces the click listeners
     * rather than adding more, because setOnClickListener keeps a single listener.
     */
    fun updateView(subscription: Subscription?) {
        val subsPrice: SubsPrice? = subscription?.subsPrice
        if (subscription != null && subsPrice != null) {
            name.text = subscription.tariff?.title ?: getString(R.string.installment_name)
            price.text = getString(R.string.cost_value, Format.currency(subsPrice.costAll))

            // The toggle reads the panel's current visibility rather than a stored flag, so it
            // stays in step if the panel was hidden elsewhere. The arrow points to -90 when open
            // and 90 when closed.
            ivInstallmentInfoLink.setOnClickListener {
                if (clSubsPrice.visibility == View.GONE) {
                    // beginDelayedTransition must run before the visibility change so that
                    // AutoTransition animates from the old layout to the new one.
                    TransitionManager.beginDelayedTransition(clSubsPrice, AutoTransition())

                    clSubsPrice.visibility = View.VISIBLE
                    ivInstallmentInfoLink.rotation = -90F
                } else {
                    TransitionManager.beginDelayedTransition(clSubsPrice, AutoTransition())

                    clSubsPrice.visibility = View.GONE
                    ivInstallmentInfoLink.rotation = 90F
                }
            }

            // An unknown test flag is treated as a test period
            if (subscription.isTest != false) {
                info.text = context.getString(R.string.installment_test_info,
                    Format.date(subscription.testStartedAt),
                    Format.date(subscription.testEndedAt))
                firstPaymentDateTitle.text =
                    context.getString(R.string.installment_test_first_payment_title)
                // The first-payment date after a test is derived from testEndedAt through
                // TimeUtils.dayAfter. When testEndedAt is null, the price's costFirstDate is shown
                // instead.
                val testEndedAt: Date? =
                    subscription.testEndedAt
                        ?.let(TimeUtils::dayAfter)
                firstPaymentDateValue.text = context.getString(R.string.installment_test_first_payment_value,
                    Format.date(testEndedAt ?: subsPrice.costFirstDate))
            } else {
                info.text = context.getString(R.string.installment_info, subsPrice.costPeriod)
                firstPaymentDateTitle.text =
                    context.getString(R.string.installment_first_payment_date_title)
                firstPaymentDateValue.text = Format.date(subsPrice.costFirstDate)
            }

            firstPaymentValue.text =
                getString(R.string.cost_value, Format.currency(subsPrice.costFirst))

            // A missing monthlyFee is shown as a zero amount rather than left blank.
            monthlyFeeValue.text =
                getString(R.string.cost_value, Format.currency(subscription.monthlyFee ?: 0.0))

            paidAmountValue.text =
                getString(R.string.cost_value, Format.currency(subsPrice.costSum))
            outstandingAmountValue.text =
                getString(R.string.cost_value, Format.currency(subsPrice.costRest))

            // Amounts are scaled by 100 so that fractional parts still move the integer progress
            // bar. For example, costAll 1200.50 and costSum 300.25 give max 120050 and progress
            // 30025, about a quarter. toInt truncates anything below one hundredth.
            paymentProgressBar.max = (subsPrice.costAll * 100).toInt()
            paymentProgressBar.progress = (subsPrice.costSum * 100).toInt()

            // Without a subscriptionId, no prepayment text or click handler is set here.
            if (subscription.subscriptionId != null) {
                // Here isTest must be exactly true, whereas the wording branch above also treats
                // null as a test. So a null flag shows the test texts but the regular prepayment
                // action.
                if (subscription.isTest == true) {
                    tvInstallmentPrepayment.text = context.getString(R.string.installment_is_test)
                    clInstallmentPrepayment.setOnClickListener {
                        showDialogStartPayment(subscription.subscriptionId!!)
                    }
                } else {
                    tvInstallmentPrepayment.text = context.getString(R.string.installment_prepayment)
                    clInstallmentPrepayment.setOnClickListener {
                        listener.onMakePayment(subscription.subscriptionId!!, subsPrice)
                    }
                }
            }

        } else {
            name.text = subscription?.tariff?.title ?: getString(R.string.installment_name)
            containerSubsPrice.visibility = View.GONE

            info.text = getString(R.string.installment_no_subs_price)
        }
    }

    /**
     * Confirming calls onStartPayment with the id captured when the card was filled. Cancelling
     * only closes the dialog.
     */
    private fun showDialogStartPayment(subscriptionId: Long) {
        MaterialAlertDialogBuilder(
            context,
            R.style.Body_ThemeOverlay_MaterialComponents_MaterialAlertDialog
        )
            .setMessage(getString(R.string.installment_stop_test))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                listener.onStartPayment(subscriptionId)
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            .show()
    }

    /**
     * Implemented by the host of the card. Both callbacks receive the subscription id, and
     * onMakePayment also receives the SubsPrice shown on the card.
     */
    interface OnItemClickListener {

        fun onMakePayment(subscriptionId: Long, subsPrice: SubsPrice)

        fun onStartPayment(subscriptionId: Long)
    }
}
