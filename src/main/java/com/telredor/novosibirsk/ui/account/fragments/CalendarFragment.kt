/*
 * Reuses the calendar dialog but returns its result through the Fragment Result API instead of a
 * target fragment. It can preselect a date other than the lower bound. Unlike its parent, it
 * leaves the OK button enabled and checks the range only on click. An accepted range is posted as
 * two date strings under SELECT_PERIOD_REQUEST_KEY. A rejected range opens an alert built from the
 * title and description given to the setter.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.os.Bundle
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.app.backend.dto.DatePeriod
import com.telredor.novosibirsk.utils.TimeUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.savvi.rangedatepicker.CalendarPickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalendarFragment : CalendarDialogFragment() {

    /**
     * Date preselected in the picker, which may differ from the lower bound.
     */
    private var select: Date? = null

    private var title: String? = null
    private var description: String? = null

    /**
     * Replaces the parent's setup completely, so no date-selected listener is attached and OK is
     * never disabled.
     */
    override fun init() {

        requireView().findViewById<CalendarPickerView>(R.id.calendar).init(from, to,
            SimpleDateFormat("LLLL yyyy", Locale.getDefault()))
            .inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDate(select)

        requireView().findViewById<MaterialButton>(R.id.ok).setOnClickListener {

            // Validation happens only when OK is clicked. If the verifier rejects the range or is
            // missing, the dialog stays open and showInfo runs.
            if (isPeriodAcceptable()) {

                val selectedDays = requireView().findViewById<CalendarPickerView>(R.id.calendar).selectedDates

                // LocalDate.toString gives the ISO yyyy-MM-dd form, so the receiver gets date
                // text, not serialized objects.
                val period = DatePeriod(
                    TimeUtils.toLocal(selectedDays.first()).toString(),
                    TimeUtils.toLocal(selectedDays.last()).toString()
                )

                val bundle = Bundle()
                bundle.putString("FROM_KEY", period.from)
                bundle.putString("TO_KEY", period.to)

                // Delivered to whatever listener is registered on the parent FragmentManager under
                // this key.
                parentFragmentManager.setFragmentResult("SELECT_PERIOD_REQUEST_KEY", bundle)

                dismiss()
            } else {
                showInfo()
            }
        }

        // Cancel closes without posting any result.
        requireView().findViewById<MaterialButton>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }

    private fun showInfo() {
        // If the fragment is no longer attached, no alert is shown.
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(getString(R.string.ok_upper_case)) { _, _ -> }
                .show()
        }
    }

    /**
     * Must be called before the view is created, because init reads from, select and to.
     */
    fun setFromAndDateRangeVerifier(from: Date, select: Date, to: Date, title: String,
                                    description: String, verifier: DateRangeVerifier) {
        this.from = from
        this.select = select
        this.to = to
        this.title = title
        this.description = description
        this.dateRangeVerifier = verifier
    }
}
