/*
 * Wraps one timestamp. day and time are formatted again on each access and are not stored.
 */
package com.telredor.novosibirsk.ui.model

import com.telredor.novosibirsk.utils.Format
import org.threeten.bp.LocalDateTime

data class SemaphoreItemModel(val dateTime: LocalDateTime) {

    val day: String
        get() = Format.dateToStr(dateTime)

    val time: String
        get() = Format.timeToStr(dateTime)
}
