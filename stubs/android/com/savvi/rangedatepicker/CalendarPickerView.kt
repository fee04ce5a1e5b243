// Stand-in for com.savvi.rangedatepicker.CalendarPickerView (the range date picker library, not served here).
package com.savvi.rangedatepicker

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * One month of day cells, paged with ‹ and ›, between the dates given to init (both included);
 * its weeks share the view's height.
 * A tap starts a period, a tap on a later day ends it, a tap on a lone start unselects it.
 */
class CalendarPickerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Only RANGE exists here; the library also offers single and multiple selection.
     */
    enum class SelectionMode { RANGE }

    interface OnDateSelectedListener {
        fun onDateSelected(date: Date)
        fun onDateUnselected(date: Date)
    }

    inner class FluentInitializer {
        /**
         * The mode is ignored, since range picking is all this view does.
         */
        fun inMode(mode: SelectionMode): FluentInitializer = this

        /**
         * A date outside the bounds is accepted here, whereas the library rejects it with an
         * exception.
         */
        fun withSelectedDate(date: Date?): FluentInitializer {
            start = date?.let(::dayOf)?.time
            end = null
            start?.let { month = monthOf(it) }
            render()
            return this
        }
    }

    private var minDate: Date? = null
    private var maxDate: Date? = null
    private lateinit var format: DateFormat
    private lateinit var month: Calendar
    private var start: Date? = null
    private var end: Date? = null
    private var listener: OnDateSelectedListener? = null

    init {
        orientation = VERTICAL
    }

    /** Every day of the period, from its start to its end. */
    val selectedDates: List<Date>
        get() {
            val first = start ?: return emptyList()
            val day = dayOf(first)
            return generateSequence(first) { day.add(Calendar.DATE, 1); day.time }.takeWhile { !it.after(end ?: first) }.toList()
        }

    /**
     * maxDate stays a selectable day here, while the library treats its maximum date as exclusive.
     */
    fun init(minDate: Date?, maxDate: Date?, format: DateFormat): FluentInitializer {
        this.minDate = minDate?.let(::dayOf)?.time
        this.maxDate = maxDate?.let(::dayOf)?.time
        this.format = format
        month = monthOf(minDate ?: Date())
        render()
        return FluentInitializer()
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    private fun onDayClicked(day: Date) {
        val first = start
        when {
            first != null && end == null && day == first -> {
                start = null
                listener?.onDateUnselected(day)
            }
            first != null && end == null && day.after(first) -> {
                end = day
                listener?.onDateSelected(day)
            }
            else -> {
                start = day
                end = null
                listener?.onDateSelected(day)
            }
        }
        render()
    }

    /**
     * Draws one month with paging buttons, where the library scrolls a list of every month from
     * the minimum date to the maximum.
     */
    private fun render() {
        removeAllViews()
        val previous = (month.clone() as Calendar).apply { add(Calendar.DATE, -1) }.time
        val next = (month.clone() as Calendar).apply { add(Calendar.MONTH, 1) }.time
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(pageButton("‹", minDate?.after(previous) != true, -1))
            addView(TextView(context).apply {
                text = format.format(month.time)
                gravity = Gravity.CENTER
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(pageButton("›", maxDate?.before(next) != true, 1))
        })
        val day = (month.clone() as Calendar).apply { add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7)) }
        while (day.time.before(next)) {
            addView(LinearLayout(context).apply {
                repeat(7) {
                    addView(dayCell(day.time, day.get(Calendar.MONTH) == month.get(Calendar.MONTH)), LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                    day.add(Calendar.DATE, 1)
                }
            }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    private fun pageButton(label: String, enabled: Boolean, months: Int) = Button(context).apply {
        text = label
        isEnabled = enabled
        setOnClickListener {
            month.add(Calendar.MONTH, months)
            render()
        }
    }

    /** Days of other months stay blank; days outside the bounds are dimmed and can't be tapped. */
    private fun dayCell(day: Date, inMonth: Boolean) = TextView(context).apply {
        gravity = Gravity.CENTER
        if (!inMonth) return@apply
        text = Calendar.getInstance().apply { time = day }.get(Calendar.DAY_OF_MONTH).toString()
        val first = start
        when {
            day == first || day == end -> {
                setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0))
                setTextColor(Color.WHITE)
            }
            first != null && day.after(first) && end?.after(day) == true -> setBackgroundColor(Color.rgb(0xBB, 0xDE, 0xFB))
        }
        if (minDate?.after(day) == true || maxDate?.before(day) == true) {
            alpha = 0.3f
        } else {
            setOnClickListener { onDayClicked(day) }
        }
    }

    private fun dayOf(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun monthOf(date: Date): Calendar = dayOf(date).apply { set(Calendar.DAY_OF_MONTH, 1) }
}
