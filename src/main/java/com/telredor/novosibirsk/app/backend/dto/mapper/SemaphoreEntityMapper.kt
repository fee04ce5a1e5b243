/*
 * Converts the server's days into domain SemaphoreModel values, each with a parsed date and its
 * hours, every hour carrying its enabled flag.
 */
package com.telredor.novosibirsk.app.backend.dto.mapper

import com.telredor.novosibirsk.app.backend.dto.SemaphoreEntity
import com.telredor.novosibirsk.domain.model.SemaphoreModel
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * The day is an ISO date ("2026-12-01") and each hour key an ISO time ("10:00"); hours keep the
 * server's order.
 */
class SemaphoreEntityMapper : CommonMapper<List<SemaphoreEntity>, List<SemaphoreModel>> {

    override fun map(input: List<SemaphoreEntity>) = input.map { entity ->
        SemaphoreModel(
                day = LocalDate.parse(entity.day),
                hours = entity.hours.map { (hour, enabled) -> SemaphoreModel.Hour(LocalTime.parse(hour), enabled) }
        )
    }
}
