/*
 * Shows a range calendar in a dialog and returns the chosen first and last dates to the target
 * fragment through onActivityResult. The caller first sets the bounds and a DateRangeVerifier
 * through setFromAndDateRangeVerifier. When the view is created, init sets the picker to those
 * bounds and wires the buttons. Each time a date is selected or unselected, the verifier is asked
 * again, and its answer turns the OK button on or off. OK sends both dates as LocalDate extras
 * with RESULT_OK, and Cancel sends RESULT_CANCELED.
 */
package com.telredor.novosibirsk.ui.account.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.ui.view.setEnable
import com.telredor.novosibirsk.utils.TimeUtils
import com.google.android.material.button.MaterialButton
import com.savvi.rangedatepicker.CalendarPickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.threeten.bp.LocalDate

open class CalendarDialogFragment : DialogFragment() {

    /**
     * Lower and upper bounds handed to the picker. init reads them, so they must be set before the
     * view is created.
     */
    protected var from: Date? = null
    protected var to: Date? = null
    /**
     * Decides whether a chosen range may be confirmed. With no verifier, isPeriodAcceptable always
     * returns false.
     */
    protected var dateRangeVerifier: DateRangeVerifier? = null

    interface DateRangeVerifier {
        fun isPeriodAcceptable(startDate: LocalDate, endDate: LocalDate): Boolean
    }

    /**
     * Takes the first and last entries of the picker's selection as the range ends, so a single
     * selected day gives begin equal to end. It returns false when nothing is selected.
     */
    protected fun isPeriodAcceptable(): Boolean {
        val selectedDays = requireView().findViewById<CalendarPickerView>(R.id.calendar).selectedDates
        val verifier = dateRangeVerifier ?: return false
        if (selectedDays.size < 1) return false
        val begin = TimeUtils.toLocal(selectedDays[0])
        val end = TimeUtils.toLocal(selectedDays[selectedDays.size - 1])
        return verifier.isPeriodAcceptable(begin, end)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature is requested before any content is inflated.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    open fun init() {
        // Range mode with the lower bound preselected, so the dialog opens with one day already
        // chosen.
        requireView().findViewById<CalendarPickerView>(R.id.calendar)
                .init(from, to,
                        SimpleDateFormat("LLLL yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(from)

        // The same check runs on both select and unselect, so OK stays enabled only while the
        // verifier accepts the current range.
        requireView().findViewById<CalendarPickerView>(R.id.calendar).setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                val okButton = requireView().findViewById<TextView>(R.id.ok)
                okButton.setEnable(isPeriodAcceptable())
            }

            override fun onDateUnselected(date: Date) {
                val okButton = requireView().findViewById<TextView>(R.id.ok)
                okButton.setEnable(isPeriodAcceptable())
            }
        })
        // The first and last selected days become START_DATE_KEY and END_DATE_KEY in the result
        // Intent, then the dialog closes.
        requireView().findViewById<MaterialButton>(R.id.ok).setOnClickListener {
            val selectedDays = requireView().findViewById<CalendarPickerView>(R.id.calendar).selectedDates
            val begin = TimeUtils.toLocal(selectedDays[0])
            val end = TimeUtils.toLocal(selectedDays[selectedDays.size - 1])

            val data = Intent()
            val extras = Bundle()
            extras.putSerializable("START_DATE_KEY", begin)
            extras.putSerializable("END_DATE_KEY", end)
            data.putExtras(extras)
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.cancel).setOnClickListener {
            // Cancel reports RESULT_CANCELED with no Intent.
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // The window gets its size in onResume, once the dialog's window exists, from the fixed
        // calendar popup dimensions.
        val width = resources.getDimensionPixelSize(R.dimen.calendar_popup_width)
        val height = resources.getDimensionPixelSize(R.dimen.calendar_popup_height)
        dialog!!.window!!.setLayout(width, height)
    }

    fun setFromAndDateRangeVerifier(from: Date, to: Date, verifier: DateRangeVerifier) {
        this.from = from
        this.to = to
        this.dateRangeVerifier = verifier
    }
}
