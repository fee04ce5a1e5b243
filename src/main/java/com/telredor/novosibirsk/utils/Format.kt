package com.telredor.novosibirsk.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * How the app writes money and dates (Russian conventions).
 */
object Format {

    private val russian = Locale("ru", "RU")

    /**
     * Two decimals, digits grouped by thousands: 12850.0 gives "12 850,00".
     */
    fun currency(value: Double): String =
        DecimalFormat("#,##0.00", DecimalFormatSymbols(russian)).format(value)

    /**
     * Day, month and year, as 01.12.2026; an absent date gives an empty string.
     */
    fun date(date: Date?): String =
        date?.let { SimpleDateFormat("dd.MM.yyyy", russian).format(it) } ?: ""

    /**
     * With plain, the sum as it is typed into a sum field: no grouping, kopecks only when there
     * are any ("12850", "1234,5"); else as currency(value).
     */
    fun currency(value: Double, plain: Boolean): String =
        if (plain) DecimalFormat("0.##", DecimalFormatSymbols(russian)).format(value) else currency(value)
}
