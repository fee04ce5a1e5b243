/*
 * Shows a bottom sheet of the user's cards and writes the chosen card into the auto-payment that
 * the view model holds. The view model comes from Koin. onViewCreated wires the cancel button and
 * builds a ListController, which sets up the RecyclerView with SelectCardAdapter. It then observes
 * cardsResult and passes each emission to the adapter's consumer. Tapping a card copies its id and
 * masked pan into tempAutoPayment, hands that object back through setTempAutoPayment, and closes
 * the sheet.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.Resource
import com.telredor.novosibirsk.ui.account.CardInfo
import com.telredor.novosibirsk.ui.account.SelectCardAdapter
import com.telredor.novosibirsk.ui.viewmodel.AutoPaymentViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.functions.Consumer

import org.koin.android.ext.android.inject

class SelectCardBottomSheetFragment : BottomSheetDialogFragment() {

    private val viewModel: AutoPaymentViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_card_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.card_bottom_sheet_cancel_bt).setOnClickListener {
            dismiss()
        }

        val listController = ListController.install(
            requireContext(),
            requireView().findViewById(R.id.card_bottom_sheet_list_rv),
            onClickSelectCardListener = object : SelectCardAdapter.OnClickSelectCardListener {
                override fun onClickSelectCard(card: CardInfo) {
                    // If tempAutoPayment holds no value, nothing is updated, but the sheet is
                    // still dismissed below.
                    viewModel.tempAutoPayment.value?.let {
                        it.cardId = card.id
                        it.maskedPan = card.maskedPan
                        // The existing object is changed in place and then passed back, so the
                        // view model gets the updated instance through its own setter.
                        viewModel.setTempAutoPayment(it)
                    }
                    dismiss()
                }
            }
        )

        // Observing with viewLifecycleOwner stops delivery once the sheet's view is destroyed, so
        // the adapter is never fed after that.
        viewModel.cardsResult.observe(this.viewLifecycleOwner, {
            // RxJava's Consumer.accept is declared to throw Exception, so failures from the
            // adapter are logged here instead of being rethrown to LiveData.
            try {
                listController.cardListConsumer.accept(it)
            } catch (e: Exception) {
                Log.e("account_activity", "error", e)
            }
        })
    }

    override fun getTheme(): Int {
        return R.style.TransparentBottomSheetDialogTheme
    }

    /**
     * Owns the RecyclerView setup. The constructor is private, so install is the only way to build
     * it, and the list is fully configured once install returns.
     */
    private class ListController private constructor(
        context: Context,
        private val recyclerView: RecyclerView,
        onClickSelectCardListener: SelectCardAdapter.OnClickSelectCardListener,
    ) {
        private val layoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        private val dividerItemDecoration: DividerItemDecoration =
            DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        private val selectCardAdapter: SelectCardAdapter = SelectCardAdapter(context)

        init {
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(dividerItemDecoration)
            recyclerView.adapter = selectCardAdapter
            // The listener is given to the adapter that is already attached to the list, so clicks
            // reach the fragment's callback.
            selectCardAdapter.setOnClickSelectCardListener(onClickSelectCardListener)
        }

        /**
         * Each read asks the adapter for its consumer; nothing is cached here.
         */
        val cardListConsumer: Consumer<Resource<List<CardInfo>>>
            get() = selectCardAdapter.getCardListConsumer()

        companion object {
            internal fun install(
                context: Context,
                recyclerView: RecyclerView,
                onClickSelectCardListener: SelectCardAdapter.OnClickSelectCardListener
            ): ListController {
                return ListController(context, recyclerView, onClickSelectCardListener)
            }
        }
    }


}
