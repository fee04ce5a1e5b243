/*
 * Shows a short toast, a Material alert dialog whose negative button is optional, and a calendar
 * dialog opened from a fragment. The calendar helper works inside one transaction on the parent
 * fragment manager: it removes any fragment already tagged "dialog", adds the transaction to the
 * back stack, and then shows a new calendar under that tag. It also gives the calendar a verifier
 * that accepts a range only when the end is not before the start and the range is shorter than
 * maxDuration days.
 */
package com.telredor.novosibirsk.utils

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.telredor.novosibirsk.ui.account.fragments.CalendarDialogFragment
import com.telredor.novosibirsk.utils.TimeUtils.toDate
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

object UiUtils {

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun showMaterialAlertDialog(context: Context, title: String,
                                        message: String? = null,
                                        positiveText: String,
                                        negativeText: String? = null,
                                        positiveAction: (DialogInterface, Int) -> Unit = { _, _ -> },
                                        negativeButtonAction: (DialogInterface, Int) -> Unit = { _, _ -> }) {
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText, positiveAction)
            .apply {
                // The negative button is added only when text is given, so a null negativeText
                // produces a dialog with just the positive button, and negativeButtonAction is
                // then never used.
                if (negativeText != null) {
                    setNegativeButton(negativeText, negativeButtonAction)
                }
            }
            .show()
    }

    fun Fragment.showCalendar(from : LocalDate, to : LocalDate, maxDuration : Long) {
        val fragmentManager = this.parentFragmentManager
        fragmentManager.beginTransaction().apply {
            // Removing the earlier fragment tagged "dialog" stops a second calendar from stacking
            // on top of one that is already open.
            val prev = fragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                remove(prev)
            }
            addToBackStack(null)

            CalendarDialogFragment().apply {
                setTargetFragment(this@showCalendar, 1)
                setFromAndDateRangeVerifier(from.toDate(),
                                            to.toDate(),
                                            object : CalendarDialogFragment.DateRangeVerifier {
                    override fun isPeriodAcceptable(startDate: LocalDate,
                                                    endDate: LocalDate
                    ): Boolean {
                        return when {
                            endDate.isBefore(startDate)                          -> false
                            // The count is whole days from start to end: day 1 to day 8 gives 7.
                            // With maxDuration 7 that range is rejected, and with 8 it is
                            // accepted. A single-day range gives 0, so it passes whenever
                            // maxDuration is positive.
                            startDate.until(endDate, ChronoUnit.DAYS) >= maxDuration -> false
                            else                                                 -> true
                        }

                    }
                })
            }.show(this, "dialog")
        }
    }
}
