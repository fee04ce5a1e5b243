/*
 * Builds the account's balance screen and wires it to three injected view models: AccountViewModel
 * for the balance, subscriptions, operations and the saved scroll position, NotificationViewModel
 * for the notice card, and PromisedPaymentViewModel for the promised payment. onViewCreated builds
 * each block, attaches the observers to the view's lifecycle and then asks each view model to
 * load. Picking a period goes out through the calendar sheet and comes back as a fragment result,
 * which calls requestFinancialDetail again. Navigation (subscription, notice, payment method) is
 * handed to the listener, so the activity must set the listener before the fragment's view or
 * title is needed.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.accounts.Account
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.app.backend.dto.DatePeriod
import com.telredor.novosibirsk.app.backend.dto.Subming
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.SubscriptionInfo
import com.telredor.novosibirsk.ui.account.fragments.account.FinancialDetailViewComponent
import com.telredor.novosibirsk.ui.controller.BalanceDiv
import com.telredor.novosibirsk.ui.controller.OptionActivateDiv
import com.telredor.novosibirsk.ui.controller.PromisedPaymentDiv
import com.telredor.novosibirsk.ui.viewmodel.NotificationViewModel
import com.telredor.novosibirsk.utils.FinancialDateType
import com.telredor.novosibirsk.utils.TimeUtils
import com.telredor.novosibirsk.utils.TimeUtils.toDate

import com.telredor.novosibirsk.ui.viewmodel.PromisedPaymentViewModel
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate

/**
 * The account's first screen: balance and forecast, the emergency notice, the options of the
 * main subscription, the subscriptions grouped by address and the account's operations.
 */
class BalanceFragment : BaseFragment(R.layout.fragment_balance) {

    /**
     * Implemented by the hosting activity. getActiveAccount supplies the account whose name goes
     * into the title, and the other three open the screens this one links to.
     */
    interface OnFragmentInteractionListener {
        fun getActiveAccount(): Account
        fun onShowSubscription(subming: Subming)
        fun onShowNotification()
        fun onSelectPaymentMethod()
    }

    private val viewModel: AccountViewModel by inject()
    private val notificationViewModel: NotificationViewModel by inject()
    private val promisedPaymentViewModel: PromisedPaymentViewModel by inject()

    /**
     * Handed over by the activity when the fragment attaches.
     */
    private lateinit var listener: OnFragmentInteractionListener

    fun setOnInteractionListener(listener: OnFragmentInteractionListener) {
        this.listener = listener
    }

    /**
     * The period whose operations are shown; kept while the fragment waits on the back stack.
     */
    private var financialDate = FinancialDateType.CURRENT_MONTH.value

    /**
     * Reads the lateinit listener, so it throws if setOnInteractionListener has not been called
     * before the title is asked for.
     */
    override fun provideActionBarTitle(): String = getString(R.string.balance__title, listener.getActiveAccount().name)

    override fun showStatementsMenu() = true

    /**
     * Each block is built before its observers are attached. The load calls come after the
     * observers, and LiveData hands its latest value to an observer when it becomes active, so a
     * result that arrives early is not lost.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val balanceDiv = BalanceDiv(context, view)
        val subscriptionInfo = SubscriptionInfo(context, viewModel, view.findViewById(R.id.ll_balance_subscriptions),
            object : SubscriptionInfo.Listener {
                override fun onSubscriptionSelected(subming: Subming) = listener.onShowSubscription(subming)
            })
        val optionActivateDiv = OptionActivateDiv(context, view.findViewById(R.id.ll_option_activate)) { image, title, description, behavior ->
            InfoBottomSheetFragment.newInstance(image, title, description, behavior)
                .show(parentFragmentManager, InfoBottomSheetFragment::class.java.simpleName)
        }
        val notificationCard = view.findViewById<View>(R.id.cv_balance_notification)
        notificationCard.setOnClickListener { listener.onShowNotification() }

        viewModel.getBalanceFragmentData()
        viewModel.balance.observe(viewLifecycleOwner) {
            // Only SUCCESS redraws the balance; LOADING and ERROR leave the last balance on
            // screen.
            if (it.status == Resource.Status.SUCCESS) balanceDiv.update(it.data)
        }
        viewModel.getAddressubs().observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) {
                subscriptionInfo.fill(it.data)
                // The option block is hidden on every successful load before updateView runs, so
                // it stays hidden unless updateView shows it again.
                view.findViewById<View>(R.id.ll_option_activate).visibility = View.GONE
                // Flattens the subscriptions of all addresses, with a null list counting as empty,
                // and passes the first one whose isMain() is true. It passes null when there is no
                // main subscription or when the data is null.
                optionActivateDiv.updateView(it.data?.flatMap { addresub -> addresub.subscriptions ?: emptyList() }
                    ?.firstOrNull { subming -> subming.isMain() })
            }
        }
        notificationViewModel.notification.observe(viewLifecycleOwner) {
            val title = it.data?.title
            // Status is not checked: a null, empty or whitespace-only title hides the card
            // whatever the state, and any other title shows it.
            notificationCard.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
            view.findViewById<TextView>(R.id.tv_balance_notification_title).text = title
        }
        notificationViewModel.updateNotification()
        initFinancialDetail(view)

        view.findViewById<View>(R.id.btn_balance_top_up).setOnClickListener { listener.onSelectPaymentMethod() }
        // Declared before it is assigned so that the activation lambda passed to the constructor
        // can refer to the div it belongs to and call onActivationFailed.
        lateinit var promisedPaymentDiv: PromisedPaymentDiv
        promisedPaymentDiv = PromisedPaymentDiv(context, view) {
            // Every tap starts a new activate() call and observes its own LiveData. On success
            // both the balance and the promised-payment info are reloaded, because activation
            // changes both.
            promisedPaymentViewModel.activate().observe(viewLifecycleOwner) {
                if (it.status == Resource.Status.SUCCESS) {
                    viewModel.updateBalance()
                    promisedPaymentViewModel.updateInfo()
                } else if (it.status == Resource.Status.ERROR) {
                    promisedPaymentDiv.onActivationFailed()
                    Toast.makeText(context, R.string.account__error, Toast.LENGTH_SHORT).show()
                }
            }
        }
        promisedPaymentViewModel.info.observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) promisedPaymentDiv.update(it.data)
        }
        promisedPaymentViewModel.updateInfo()

        val scrollView = view.findViewById<NestedScrollView>(R.id.nsv_balance)
        // Posted so that it runs after the next layout. Until the content has its height, scrollTo
        // is clamped and the saved position would be lost.
        scrollView.post { scrollView.scrollTo(0, viewModel.balanceScrollY) }
    }

    /**
     * The operations of [financialDate]: a row opens the transaction's sheet, another period comes
     * from the calendar.
     */
    private fun initFinancialDetail(view: View) {
        // The first callback opens a transaction's sheet from a tapped row. The second lets the
        // component itself request the operations of a period.
        val financialDetail = FinancialDetailViewComponent(requireContext(),
            { TransactionBottomSheetFragment.newInstance(it).show(parentFragmentManager, TransactionBottomSheetFragment::class.java.simpleName) },
            { viewModel.requestFinancialDetail(it) })
        view.findViewById<ViewGroup>(R.id.fl_balance_financial_detail).addView(financialDetail.contentView)
        viewModel.getFinancialDetail().observe(viewLifecycleOwner) {
            val body = it.data?.body()
            // LOADING and ERROR are checked before the body, so a null body only counts as a
            // server error once the request has completed. showError(false) therefore means the
            // request itself failed, and showError(true) means the server answered without a body.
            when {
                it.status == Resource.Status.LOADING -> financialDetail.showDataLoading()
                it.status == Resource.Status.ERROR -> financialDetail.showError(false)
                // The server answered, with an error
                body == null -> financialDetail.showError(true)
                else -> {
                    financialDetail.fillFinancialDetailCommonData(body)
                    // The raw body fills the totals at once. The day-grouped rows come later,
                    // through getGroupedFinancial below.
                    viewModel.initGroupedFinancialDetail(body)
                }
            }
        }
        viewModel.getGroupedFinancial().observe(viewLifecycleOwner) {
            val list = it.data
            // Only a successful, non-null list changes the view: an empty list shows the
            // no-content state, and anything else is left as it is.
            if (it.status == Resource.Status.SUCCESS && list != null) {
                if (list.isEmpty()) financialDetail.showNonContent() else financialDetail.showContent(list)
            }
        }
        // Updates the fragment's field, which outlives the view, and the component's copy, then
        // loads that period's operations.
        val showPeriod = { period: DatePeriod ->
            financialDate = period
            financialDetail.financialDate = period
            viewModel.requestFinancialDetail(period)
        }
        // The calendar must return both FROM_KEY and TO_KEY as strings under this request key; the
        // !! throws if either is missing.
        parentFragmentManager.setFragmentResultListener("SELECT_PERIOD_REQUEST_KEY", viewLifecycleOwner) { _, result ->
            showPeriod(DatePeriod(result.getString("FROM_KEY")!!, result.getString("TO_KEY")!!))
        }
        view.findViewById<View>(R.id.btn_balance_financial_period).setOnClickListener { choosePeriod() }
        // Runs on every new view, so when the fragment comes back from the back stack it shows and
        // reloads the period chosen before.
        showPeriod(financialDate)
    }

    /**
     * A period of less than three months within the last year; the calendar opens at the start
     * of the period shown.
     */
    private fun choosePeriod() {
        val today = LocalDate.now()
        val title = getString(R.string.financial_detail__period_too_long_title)
        val description = getString(R.string.financial_detail__period_too_long)
        CalendarFragment().apply {
            // The bounds run from one year before today to today, and the calendar opens on the
            // start date of the current period.
            setFromAndDateRangeVerifier(today.minusYears(1).toDate(), TimeUtils.toDateFromString(financialDate.from), today.toDate(),
                title, description, object : CalendarDialogFragment.DateRangeVerifier {
                    // The check is strict. With a start on the 10th of a month, an end on the 9th
                    // three months later is accepted, and an end on the 10th is refused with the
                    // too-long title and description.
                    override fun isPeriodAcceptable(startDate: LocalDate, endDate: LocalDate) = endDate.isBefore(startDate.plusMonths(3))
                })
        }.show(parentFragmentManager, CalendarFragment::class.java.simpleName)
    }

    override fun onDestroyView() {
        viewModel.balanceScrollY = requireView().findViewById<NestedScrollView>(R.id.nsv_balance).scrollY
        super.onDestroyView()
    }
}
