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
     * Day, month, year and time, as 01.12.2026 14:20; an absent date gives an empty string.
     */
    fun dateWithTime(date: Date?): String =
        date?.let { SimpleDateFormat("dd.MM.yyyy HH:mm", russian).format(it) } ?: ""
}
