/*
 * Lists the ways to top up the balance in a RecyclerView whose adapter receives the
 * GOOGLE_PAY_AVAILABLE flag and the activity's click listener. The card list observed from
 * AccountViewModel rebuilds the whole list on every emission, and clicks go straight from the
 * adapter to the listener.
 */
package com.telredor.novosibirsk.ui.account.fragments.account

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.BaseFragment
import com.telredor.novosibirsk.ui.account.AccountViewModel
import com.telredor.novosibirsk.ui.account.PaymentMethod
import com.telredor.novosibirsk.ui.account.PaymentMethodListAdapter
import org.koin.android.ext.android.inject

/**
 * Top-up: the ways to pay, Google Pay first, then the saved cards and a new card last.
 */
class PaymentMethodsFragment : BaseFragment(R.layout.fragment_payment_methods) {

    private val viewModel: AccountViewModel by inject()
    /**
     * Must be set before onViewCreated, where it is handed to the adapter; otherwise the lateinit
     * access throws.
     */
    private lateinit var listener: PaymentMethodListAdapter.OnClickPaymentMethodListener

    fun setOnInteractionListener(listener: PaymentMethodListAdapter.OnClickPaymentMethodListener) {
        this.listener = listener
    }

    override fun provideActionBarTitle(): String = getString(R.string.pay_with_card__title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = PaymentMethodListAdapter(requireContext(), GOOGLE_PAY_AVAILABLE)
        adapter.setOnClickListener(listener)
        view.findViewById<RecyclerView>(R.id.rv_payment_methods).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Until the cards arrive (or when they don't) the list offers the other ways
        viewModel.getCardList().observe(viewLifecycleOwner) {
            // The list is rebuilt on each emission. With no card data it is [Google Pay, new
            // card]; with two saved cards it is [Google Pay, card, card, new card]. With the flag
            // off, listOfNotNull drops the Google Pay entry.
            val googlePay = listOfNotNull(PaymentMethod.buildGooglePay().takeIf { GOOGLE_PAY_AVAILABLE })
            adapter.getCardListConsumer().accept(
                googlePay + it.data.orEmpty().map(PaymentMethod::buildSavedCard) + PaymentMethod.buildNewCard()
            )
        }
        // Requested after the observer is attached; the observer receives the result through
        // LiveData.
        viewModel.updateCardList()
    }

    companion object {
        /** The pay sheet is Google's (see app.GooglePay); it is offered on every device. */
        private const val GOOGLE_PAY_AVAILABLE = true
    }
}
