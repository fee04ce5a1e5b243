/*
 * Converts between java.util.Date and ThreeTen types through DateTimeUtils, always in
 * ZoneId.systemDefault, so results depend on the device's time zone setting.
 */
package com.telredor.novosibirsk.utils

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Between java.util.Date and ThreeTen dates, in the device's time zone.
 */
object TimeUtils {

    /**
     * Takes the date's instant and reads the calendar day in the device zone, so near midnight the
     * day depends on that zone.
     */
    fun toLocal(date: Date): LocalDate = DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate()

    /**
     * A yyyy-MM-dd string as the start of that day.
     */
    fun toDateFromString(date: String): Date = LocalDate.parse(date).toDate()

    fun LocalDate.toDate(): Date = DateTimeUtils.toDate(atStartOfDay(ZoneId.systemDefault()).toInstant())

    /**
     * A local time that a zone change skips or repeats is resolved by atZone's ThreeTen rules.
     */
    fun toDate(dateTime: LocalDateTime): Date = DateTimeUtils.toDate(dateTime.atZone(ZoneId.systemDefault()).toInstant())

    /**
     * The same moment a day later.
     */
    fun dayAfter(date: Date): Date = Date(date.time + TimeUnit.DAYS.toMillis(1))
}
