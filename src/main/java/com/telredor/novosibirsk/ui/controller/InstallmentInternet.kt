/*
 * Shows an internet installment block for the first subscription of a Hashsubs when it is an
 * installment on ServiceId.PACKAGE or ServiceId.INTERNET. The overriding inflateStub calls super
 * and only then looks up the views. Until that happens, the nullable fields stay null and fillText
 * writes nothing. With no subscriptions, the block is hidden, but only once baseView is no longer
 * a ViewStub.
 */
package com.telredor.novosibirsk.ui.controller

import android.content.Context
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Hashsubs
import com.telredor.novosibirsk.app.backend.dto.SubsPrice
import com.telredor.novosibirsk.utils.Format

class InstallmentInternet (context: Context, containerView: View): AbstractDiv(context, containerView) {

    private  var installmentFee: TextView? = null
    private  var installmentPeriod: TextView? = null
    private  var installmentDate: TextView? = null
    private  var installmentPaid: TextView? = null
    private  var installmentOutstanding: TextView? = null
    private  var installmentPayment: ProgressBar? = null

    /**
     * Only the first subscription is examined. If it is not an installment or belongs to another
     * service, nothing is changed, and the block keeps its current state and texts.
     */
    fun updateView(hashsubs: Hashsubs?) {
        if (!hashsubs?.subscriptions.isNullOrEmpty()) {
            val subscription = hashsubs?.subscriptions?.first()
            if (subscription != null && subscription.isInstallment) {
                // Only services 0 and 20 show the internet installment
                val isInternet = subscription.serviceId == ServiceId.PACKAGE || subscription.serviceId == ServiceId.INTERNET
                if (isInternet) {
                    inflateStub()
                    fillText(subscription.subsPrice)
                }
            }
        } else {
            // While baseView is still a ViewStub, its visibility is left alone.
            if (baseView !is ViewStub) {
                baseView.visibility = View.GONE
            }
        }
    }

    /**
     * The fields are looked up after super.inflateStub() because those ids are searched only once
     * the stub has been handled.
     */
    override fun inflateStub(): View {
        val baseView = super.inflateStub()
        installmentFee = findViewById<TextView>(R.id.tv_installment_internet_fee)
        installmentPeriod = findViewById<TextView>(R.id.tv_installment_internet_period)
        installmentDate = findViewById<TextView>(R.id.tv_installment_internet_date)
        installmentPaid = findViewById<TextView>(R.id.tv_installment_internet_paid)
        installmentOutstanding = findViewById<TextView>(R.id.tv_installment_internet_outstanding)
        installmentPayment = findViewById<ProgressBar>(R.id.pb_installment_internet_payment)
        return baseView
    }

    /**
     * A null subsPrice leaves every text unchanged. A missing monthlyInstallmentCost is shown as
     * zero. Progress uses the same ×100 scaling as the card: costAll 5000 and costSum 1250 give
     * max 500000 and progress 125000.
     */
    private fun fillText(subsPrice: SubsPrice?) {
        subsPrice?.apply {
            val text = Format.currency(monthlyInstallmentCost ?: 0.0)
            installmentFee?.text = getString(R.string.installment_internet_fee, getString(R.string.cost_per_month_value, text))
            installmentPeriod?.text = getString(R.string.installment_internet_period, costPeriod)
            installmentDate?.text = Format.date(installmentFinishDate)
            installmentPaid?.text = getString(R.string.cost_value, Format.currency(costSum))
            installmentOutstanding?.text = getString(R.string.cost_value, Format.currency(costRest))
            installmentPayment?.max = (costAll * 100).toInt()
            installmentPayment?.progress = (costSum * 100).toInt()
        }
    }
}
