/*
 * A bottom sheet that shows a NumberPicker bounded by the min, max and starting value passed to
 * newInstance. Done writes the picked day into the shared AutoPaymentViewModel's tempAutoPayment
 * and closes the sheet; the autopayment form observes that model and redraws.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.viewmodel.AutoPaymentViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

/**
 * Bottom sheet picking the autopayment's day of the month between min and max; the picked day
 * goes into the view model's temporary auto-payment.
 */
class NumberPickerBottomSheetFragment : BottomSheetDialogFragment() {

    private val viewModel: AutoPaymentViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_number_picker_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val picker = view.findViewById<NumberPicker>(R.id.number_picker)
        // The range is set before the value because NumberPicker adjusts a value that lies outside
        // its current range.
        picker.minValue = requireArguments().getInt(MIN)
        picker.maxValue = requireArguments().getInt(MAX)
        picker.value = requireArguments().getInt(VALUE)
        view.findViewById<Button>(R.id.number_picker_done_bt).setOnClickListener {
            // When no temporary autopayment exists yet the pick is dropped, but the sheet is still
            // dismissed.
            viewModel.tempAutoPayment.value?.let { viewModel.setTempAutoPayment(it.copy(dayOfMonth = picker.value)) }
            dismiss()
        }
    }

    override fun getTheme(): Int {
        return R.style.TransparentBottomSheetDialogTheme
    }

    companion object {
        private const val MIN = "min"
        private const val MAX = "max"
        private const val VALUE = "value"

        @JvmStatic
        fun newInstance(min: Int, max: Int, value: Int) = NumberPickerBottomSheetFragment().apply {
            arguments = Bundle().apply {
                putInt(MIN, min)
                putInt(MAX, max)
                putInt(VALUE, value)
            }
        }
    }
}
