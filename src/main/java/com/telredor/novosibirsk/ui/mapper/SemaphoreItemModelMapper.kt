/*
 * Turns per-day schedules into timestamped items, dropping disabled hours, and groups them by
 * formatted day. groupBy keeps days in first-seen order and items in input order within each day.
 */
package com.telredor.novosibirsk.ui.mapper

import com.telredor.novosibirsk.domain.model.SemaphoreModel
import com.telredor.novosibirsk.ui.model.SemaphoreItemModel

class SemaphoreItemModelMapper {

    fun map(input: List<SemaphoreModel>): Map<String, List<SemaphoreItemModel>> {
        val items = mutableListOf<SemaphoreItemModel>()

        input.forEach {
            items += map(it)
        }

        return items.groupBy { it.day }
    }

    private fun map(input: SemaphoreModel): List<SemaphoreItemModel> {
        return input.hours.filter { it.enabled }.map { SemaphoreItemModel(input.day.atTime(it.value)) }
    }
}
