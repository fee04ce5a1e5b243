/*
 * Names the date ranges the financial detail request can use, each turned into a DatePeriod of ISO
 * yyyy-MM-dd strings.
 */
package com.telredor.novosibirsk.utils

import com.telredor.novosibirsk.app.backend.dto.DatePeriod
import org.threeten.bp.LocalDate

/**
 * The periods the financial detail is asked for by name.
 */
enum class FinancialDateType {
    CURRENT_MONTH;

    /**
     * Worked out when read, so it follows the calendar: the current month from its first to its
     * last day.
     */
    val value: DatePeriod
        get() {
            // Both ends come from a single LocalDate.now() read, so they always fall in the same
            // month; lengthOfMonth gives 28 to 31, leap years included.
            val today = LocalDate.now()
            return DatePeriod(today.withDayOfMonth(1).toString(), today.withDayOfMonth(today.lengthOfMonth()).toString())
        }
}
