/*
 * Builds one subscription's screen from the Subming in its arguments. onViewCreated wires each
 * block to its part of the layout, then hands the Subming to SubscriptionViewModel, which fetches
 * the subscription's data. When the data arrives, the observer fills in the tariff and fee and
 * updates every block; the address comes from AccountViewModel's address groups instead.
 * Unsubscribing and starting an installment's payment are one-off requests observed as events. The
 * prepayment request goes to the listener, which must be set through setOnInteractionListener
 * before any card asks for it.
 */
package com.telredor.novosibirsk.ui.account.fragments.subscription

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.ServiceId
import com.telredor.novosibirsk.app.backend.dto.Address
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.app.backend.dto.SubsPrice
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.fragments.catalog.TariffAdditionInfoFragment
import com.telredor.novosibirsk.ui.controller.AddressInfo
import com.telredor.novosibirsk.ui.controller.AntivirusDiv
import com.telredor.novosibirsk.ui.controller.InstallmentCardDiv
import com.telredor.novosibirsk.ui.controller.InstallmentInternet
import com.telredor.novosibirsk.ui.controller.IpAddressInfo
import com.telredor.novosibirsk.ui.controller.MyAlarmInfo
import com.telredor.novosibirsk.ui.controller.MyHomeInfo
import com.telredor.novosibirsk.ui.controller.PhoneDiv
import com.telredor.novosibirsk.ui.viewmodel.SubscriptionViewModel
import com.telredor.novosibirsk.utils.Format
import com.telredor.novosibirsk.utils.UiUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One subscription's screen, opened from the balance or from its group with the subscription
 * (SUBMING): its tariff and fee, the blocks that fit it, the TV channel list and unsubscribing.
 */
class SubscriptionFragment : BaseFragment(R.layout.fragment_subscription), InstallmentCardDiv.OnItemClickListener {

    companion object {
        const val SUBMING = "SUBMING"

        /**
         * The Subming must be Serializable; subming reads it back under the same key.
         */
        fun newInstance(subming: Subming) = SubscriptionFragment().apply { arguments = bundleOf(SUBMING to subming) }
    }

    interface OnFragmentInteractionListener {
        fun onMakePayment(subscriptionId: Long, subsPrice: SubsPrice)
    }

    /**
     * Obtained through Koin's viewModel(), so each screen gets its own.
     */
    private val viewModel: SubscriptionViewModel by viewModel()
    /** The balance screen's, which holds the address groups. */
    private val accountViewModel: AccountViewModel by lazy { getKoin().rootScope.get() }
    /**
     * Read once, on first use; a fragment made without newInstance fails here.
     */
    private val subming: Subming by lazy { requireArguments().getSerializable(SUBMING) as Subming }
    /**
     * Unset until setOnInteractionListener; a payment request before that throws, since lateinit
     * forbids reading it.
     */
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    /**
     * With no service name, the generic title is used.
     */
    override fun provideActionBarTitle(): String = subming.serviceName ?: getString(R.string.your_tarif)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Each controller wraps one view of the layout and is filled later, in the observer below.
        val addressInfo = AddressInfo(context, view.findViewById(R.id.address_info))
        val ipAddressInfo = IpAddressInfo(context, view.findViewById(R.id.ip_address_info))
        val installmentCardDiv = InstallmentCardDiv(context, view.findViewById(R.id.installment_card), this)
        val installmentInternet = InstallmentInternet(context, view.findViewById(R.id.vs_installment_internet))
        val antivirusDiv = AntivirusDiv(context, view.findViewById(R.id.vs_antivirus))
        val myAlarmInfo = MyAlarmInfo(context, view.findViewById(R.id.vs_my_alarm))
        val myHomeInfo = MyHomeInfo(context, view.findViewById(R.id.vs_my_home))
        val phoneDiv = PhoneDiv(context, view.findViewById(R.id.vs_phone))
        val channels = view.findViewById<Button>(R.id.btn_subscription_channels)
        val unsubscribe = view.findViewById<Button>(R.id.btn_subscription_unsubscribe)

        // Runs on every state: the progress bar shows only while LOADING, and SUCCESS without data
        // does nothing.
        viewModel.hashSubscription.observe(viewLifecycleOwner) {
            showProgress(it)
            val hashsubs = it.data
            if (it.status == Resource.Status.SUCCESS && hashsubs != null) {
                // The tariff, fee, ip and installment come from viewModel.subscription, while the
                // other blocks read the observed data.
                val subscription = viewModel.subscription
                // With no tariff title the service name stands in; if both are null the text is
                // cleared.
                view.findViewById<TextView>(R.id.tv_subscription_tariff).text = subscription?.tariff?.title ?: subscription?.serviceName
                view.findViewById<TextView>(R.id.tv_subscription_fee).text =
                    subscription?.monthlyFee?.let { fee -> getString(R.string.cost_per_month_value, Format.currency(fee)) }
                // Read at the moment the data arrives; if the address groups are not loaded yet,
                // null goes in.
                addressInfo.updateView(address())
                ipAddressInfo.updateView(subscription?.ip)
                // The internet's installment has its own block
                val internet = subscription?.serviceId == ServiceId.PACKAGE || subscription?.serviceId == ServiceId.INTERNET
                // Example: PACKAGE or INTERNET with isInstallment true shows no card here; any
                // other service with isInstallment true does. The card is only ever made visible
                // here, never hidden again.
                if (subscription?.isInstallment == true && !internet) {
                    installmentCardDiv.baseView.visibility = View.VISIBLE
                    installmentCardDiv.updateView(subscription)
                }
                // These blocks are updated on every success, whatever the service.
                installmentInternet.updateView(hashsubs)
                antivirusDiv.updateView(subming, hashsubs)
                myAlarmInfo.updateView(subming, hashsubs)
                myHomeInfo.updateView(subming, hashsubs)
                phoneDiv.updateView(hashsubs.phoneNumber)
                // Unsubscribing is offered only after a successful load.
                unsubscribe.visibility = View.VISIBLE
            } else if (it.status == Resource.Status.ERROR) {
                // An error only toasts; whatever was shown before stays.
                UiUtils.showToast(context, getString(R.string.account__error))
            }
        }
        viewModel.listTvChannel.observe(viewLifecycleOwner) {
            // Visibility comes from hasListTvChannel rather than from the observed value; each
            // change of the list rechecks it.
            channels.visibility = if (viewModel.hasListTvChannel()) View.VISIBLE else View.GONE
        }
        channels.setOnClickListener {
            // No tariff means the tap does nothing; the dialog is shown with no tag.
            viewModel.getTariff()?.let { TariffAdditionInfoFragment.newInstance(it).show(parentFragmentManager, null) }
        }
        unsubscribe.setOnClickListener { askToUnsubscribe() }

        // The observers are registered above before the fetch starts, so they see its first
        // states.
        viewModel.subscriptionId = subming.subscriptionId
        viewModel.setSubmingAndFetchSubs(subming)
    }

    /** The address group of the balance screen that holds this subscription. */
    private fun address(): Address? = accountViewModel.getAddressubs().value?.data
        ?.firstOrNull { group -> group.subscriptions?.any { it.hash == subming.hash } == true }?.address

    private fun showProgress(resource: Resource<*>) {
        // Shared by the load and both requests; whichever reports last decides whether the bar
        // shows.
        requireView().findViewById<ProgressBar>(R.id.pb_subscription).visibility =
            if (resource.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
    }

    /** The question fits the subscription: a promo, a tariff that depends on another, or neither. */
    private fun askToUnsubscribe() {
        // type.text is a format resource; value and dependence fill its placeholders.
        val type = viewModel.getTypeTextUnsubscribe()
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(type.text, type.value, type.dependence))
            .setPositiveButton(R.string.subscription__unsubscribe_confirm) { _, _ -> unsubscribe() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Unsubscribed, the screen closes; refused, the server's reason is shown when it gives one. */
    private fun unsubscribe() {
        // A new observer is added on each confirmation; when getContentIfNotHandled gives null,
        // nothing runs.
        viewModel.onUnsubscribe().observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                showProgress(it)
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        UiUtils.showToast(requireContext(), getString(R.string.subscription__unsubscribed))
                        // This screen closes first. Example: if the loaded parentSubscriptionId
                        // equals this subscriptionId, the group's screen is popped too, its entry
                        // included.
                        parentFragmentManager.popBackStack()
                        // The group's own subscription takes its group along: back past it to the balance
                        if (viewModel.hashSubscription.value?.data?.parentSubscriptionId == subming.subscriptionId) parentFragmentManager
                            .popBackStack(SubscriptionGroupFragment::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                    // The server's message is preferred; without one the generic error shows.
                    Resource.Status.ERROR -> UiUtils.showToast(requireContext(), it.message ?: getString(R.string.account__error))
                    else -> {}
                }
            }
        }
    }

    /**
     * The installment card's request passes straight on to the listener.
     */
    override fun onMakePayment(subscriptionId: Long, subsPrice: SubsPrice) = listener.onMakePayment(subscriptionId, subsPrice)

    /** The test period ends and the installment's payment begins; the card then shows it. */
    override fun onStartPayment(subscriptionId: Long) {
        // Handled the same way as unsubscribing: null content does nothing, and progress follows
        // the request's state.
        viewModel.getResultChangeState(subscriptionId).observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                showProgress(it)
                when (it.status) {
                    Resource.Status.SUCCESS -> {
                        UiUtils.showToast(requireContext(), getString(R.string.subscription__payment_started))
                        // The whole subscription is fetched again, which runs the hashSubscription
                        // observer above.
                        viewModel.setSubmingAndFetchSubs(subming)
                    }
                    Resource.Status.ERROR -> UiUtils.showToast(requireContext(), it.message ?: getString(R.string.account__error))
                    else -> {}
                }
            }
        }
    }
}
