/*
 * Gathers the app's display formatting and date parsing in one object. Amounts go through
 * DecimalFormat with Russian symbols, so the decimal separator is a comma, thousands take the
 * locale's grouping separator, and rounding follows DecimalFormat's default half-even mode. Date
 * values use SimpleDateFormat and ThreeTen values use DateTimeFormatter, each built anew on every
 * call, so no formatter instance is shared between threads. toZonedDateTime needs an offset in the
 * string and throws DateTimeParseException without one. isNotStale compares strictly against now
 * minus FRESH_DAYS.
 */
package com.telredor.novosibirsk.utils

import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats and reads the dates, times and amounts that the screens show (Russian conventions).
 */
object Format {

    /**
     * Shared by every formatter here, so amounts and dates follow Russian conventions whatever the
     * device locale is.
     */
    private val russian = Locale("ru", "RU")

    /** How long a dated item (a statement) stays fresh. */
    private const val FRESH_DAYS = 30L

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

    /** Reads an ISO-8601 date with its offset, as the server sends it ("2026-12-01T10:00:00+07:00"). */
    fun toZonedDateTime(date: String): ZonedDateTime = ZonedDateTime.parse(date)

    /** True while the date is no more than FRESH_DAYS in the past; a later date is fresh too. */
    fun isNotStale(date: ZonedDateTime): Boolean = date.isAfter(ZonedDateTime.now().minusDays(FRESH_DAYS))

    /**
     * Day, month, year and time, as 01.12.2026 14:20; an absent date gives an empty string.
     */
    fun dateWithTime(date: Date?): String =
        date?.let { SimpleDateFormat("dd.MM.yyyy HH:mm", russian).format(it) } ?: ""

    /**
     * With plain, the sum as it is typed into a sum field: no grouping, kopecks only when there
     * are any ("12850", "1234,5"); else as currency(value).
     */
    fun currency(value: Double, plain: Boolean): String =
        if (plain) DecimalFormat("0.##", DecimalFormatSymbols(russian)).format(value) else currency(value)

    /** A visit slot's day, as 16.12.2026. */
    fun dateToStr(dateTime: LocalDateTime): String = dateTime.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", russian))

    /** A visit slot's hour, as 10:00. */
    fun timeToStr(dateTime: LocalDateTime): String = dateTime.format(DateTimeFormatter.ofPattern("HH:mm", russian))

    /** A visit slot, as 16.12.2026 10:00. */
    fun dateTimeToStr(dateTime: LocalDateTime): String = "${dateToStr(dateTime)} ${timeToStr(dateTime)}"
}
