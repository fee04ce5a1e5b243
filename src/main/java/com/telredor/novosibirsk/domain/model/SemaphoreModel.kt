/*
 * Pairs one calendar day with a list of times, each carrying its own enabled flag.
 */
package com.telredor.novosibirsk.domain.model

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

data class SemaphoreModel(var day: LocalDate, var hours: List<Hour>) {
    data class Hour(var value: LocalTime, var enabled: Boolean)
}
