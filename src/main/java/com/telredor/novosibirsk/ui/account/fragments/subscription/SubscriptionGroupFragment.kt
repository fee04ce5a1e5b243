/*
 * Shows the subscriptions under one Subming, taken from the fragment's arguments, together with
 * their monthly total. onViewCreated subscribes to the view model's hashSubscription before it
 * calls setSubmingAndFetchSubs, so the observer sees every status of the fetch. On SUCCESS the
 * title, the optional package line, the rows and the total are drawn from the view model's state.
 * Tapping a row passes a copy of the group's Subming, rewritten with that row's fields, to the
 * listener. setOnInteractionListener must run before any tap, because reading the unset lateinit
 * field throws.
 */
package com.telredor.novosibirsk.ui.account.fragments.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.os.bundleOf
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.domain.model.SubscriptionModel
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.viewmodel.SubscriptionGroupViewModel
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.UiUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A group subscription's screen, opened from the balance with the tapped subscription (SUBMING):
 * the subscriptions under it, each opening on its own screen, and what the group costs a month.
 */
class SubscriptionGroupFragment : BaseFragment(R.layout.fragment_subscription_group) {

    companion object {
        const val SUBMING = "SUBMING"

        /**
         * The Subming is stored in the arguments Bundle as a Serializable, so it survives the
         * fragment being recreated, and subming reads it back under the same key.
         */
        fun newInstance(subming: Subming) = SubscriptionGroupFragment().apply { arguments = bundleOf(SUBMING to subming) }
    }

    interface OnFragmentInteractionListener {
        fun onShowGroupSubscription(subming: Subming)
    }

    private val viewModel: SubscriptionGroupViewModel by viewModel()
    /**
     * requireArguments throws if the fragment was created without the Bundle that newInstance
     * sets.
     */
    private val subming: Subming by lazy { requireArguments().getSerializable(SUBMING) as Subming }
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    /**
     * The base class reads this when it asks for the title, and setActionBarTitle asks again after
     * a successful fetch.
     */
    override fun provideActionBarTitle(): String = viewModel.getTitle()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On each emission the progress bar shows only while LOADING. SUCCESS redraws the screen,
        // ERROR shows a toast, and any other status changes nothing beyond the progress bar.
        viewModel.hashSubscription.observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(R.id.pb_subscription_group).visibility =
                if (it.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
            if (it.status == Resource.Status.SUCCESS) {
                setActionBarTitle()
                // The package line shows the group's own description, not the description of a
                // child subscription.
                if (viewModel.checkParentSubsIsPackage()) {
                    view.findViewById<TextView>(R.id.tv_subscription_group_package).apply {
                        text = getString(R.string.subscription__package, subming.description)
                        visibility = View.VISIBLE
                    }
                }
                // fill removes the old rows before it adds new ones, so a repeated SUCCESS does
                // not duplicate them.
                fill(view.findViewById(R.id.ll_subscription_group))
                // If calcTotalCost returns null, the text is set to null and the total shows
                // empty, so an old total does not stay on screen.
                view.findViewById<TextView>(R.id.tv_subscription_group_total).text =
                    viewModel.calcTotalCost()?.let { total -> getString(R.string.subscription__total, Format.currency(total)) }
            } else if (it.status == Resource.Status.ERROR) {
                UiUtils.showToast(requireContext(), getString(R.string.account__error))
            }
        }
        // This runs on every view creation, so returning to the screen fetches the subscriptions
        // again.
        viewModel.setSubmingAndFetchSubs(subming)
    }

    private fun fill(layout: LinearLayoutCompat) {
        layout.removeAllViews()
        // A null list shows no rows.
        for (subscription in viewModel.getListForShow() ?: emptyList()) {
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.view_subscription_info, layout, false)
            row.findViewById<TextView>(R.id.title).text = subscription.serviceName
            row.findViewById<TextView>(R.id.subtitle).text = subscription.tariff?.title
            row.findViewById<TextView>(R.id.info).text = getString(R.string.cost_per_month_value, Format.currency(subscription.monthlyFee))
            // This screen always hides the red line of the shared row layout.
            row.findViewById<View>(R.id.redLine).visibility = View.GONE
            // The installment marker is only ever made visible here, never hidden. That works
            // because every row is freshly inflated.
            if (subscription.isInstallment) row.findViewById<View>(R.id.tv_installment).visibility = View.VISIBLE
            row.setOnClickListener { listener.onShowGroupSubscription(submingOf(subscription)) }
            layout.addView(row)
        }
    }

    /** The group's subming, for one of its subscriptions. */
    private fun submingOf(subscription: SubscriptionModel) = subming.copy(
        subscriptionId = subscription.subscriptionId,
        serviceId = subscription.serviceId,
        serviceName = subscription.serviceName,
        description = subscription.tariff?.title,
        monthlyFee = subscription.monthlyFee,
        isInstallment = subscription.isInstallment
    )
}
