/*
 * Shows the details of a single Transaction in a bottom sheet. newInstance stores the transaction
 * in the arguments as a Parcelable. onCreate reads it back into a lateinit field and applies the
 * transparent style. onViewCreated fills the text views and makes the whole container dismiss the
 * sheet on tap. The fragment has to be built through newInstance, because fillLayout reads the
 * field with no check.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.Transaction
import com.telredor.novosibirsk.utils.Format
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class TransactionBottomSheetFragment : BottomSheetDialogFragment() {

    private lateinit var transaction: Transaction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getParcelable<Transaction>(TRANSACTION)?.let {
            transaction = it
        }
        // setStyle must run in onCreate, before the dialog is created, for the theme to apply.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       return inflater.inflate(R.layout.fragment_transaction_bottom_sheet, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillLayout()
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_transaction).setOnClickListener { dismiss() }
    }

    private fun fillLayout() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_date).text = Format.dateWithTime(transaction.transactionDate)
        // A null sum leaves the text null. A positive sum, such as 150, turns the text green and
        // uses balance_positive_value. Zero or negative sums use balance_value in the default
        // colour.
        requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_sum).text = transaction.sum?.let {
            if (it > 0) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_sum).setTextColor(ContextCompat.getColor(requireContext(), R.color.font_green))

                getString(R.string.balance_positive_value, Format.currency(it))
            } else {
                getString(R.string.balance_value, Format.currency(it))
            }
        }

        // A null or blank purpose title hides both the label and the value views instead of
        // showing an empty row.
        if (!transaction.purpose?.title.isNullOrBlank()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_purpose).text = transaction.purpose?.title
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_purpose_title).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_purpose).visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_reason).text = transaction.reason
        // The balance is formatted only when it is present; otherwise null is passed as the format
        // argument.
        requireView().findViewById<AppCompatTextView>(R.id.tv_transaction_balance).text = getString(R.string.balance_value, transaction.balance?.let {
            Format.currency(it)
        })
    }


    companion object {
        private const val TRANSACTION = "transaction"

        /**
         * JvmStatic makes newInstance callable from Java as a static method on the class.
         */
        @JvmStatic
        fun newInstance(transaction: Transaction): TransactionBottomSheetFragment {
            return TransactionBottomSheetFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable(TRANSACTION, transaction)
                arguments = bundle
            }
        }
    }
}
