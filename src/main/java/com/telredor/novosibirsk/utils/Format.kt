package com.telredor.novosibirsk.utils

import org.threeten.bp.ZonedDateTime

/**
 * Formats and reads the dates, times and amounts that the screens show.
 */
object Format {

    /** How long a dated item (a statement) stays fresh. */
    private const val FRESH_DAYS = 30L

    /** Reads an ISO-8601 date with its offset, as the server sends it ("2026-12-01T10:00:00+07:00"). */
    fun toZonedDateTime(date: String): ZonedDateTime = ZonedDateTime.parse(date)

    /** True while the date is no more than FRESH_DAYS in the past; a later date is fresh too. */
    fun isNotStale(date: ZonedDateTime): Boolean = date.isAfter(ZonedDateTime.now().minusDays(FRESH_DAYS))
}
