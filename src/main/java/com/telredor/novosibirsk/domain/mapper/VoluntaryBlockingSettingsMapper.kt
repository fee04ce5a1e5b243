/*
 * Turns the server's voluntary-blocking settings into a model in which no field is nullable.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.app.backend.dto.SettingVB
import com.telredor.novosibirsk.domain.model.VoluntaryBlockingSettingsModel

class VoluntaryBlockingSettingsMapper {

    /**
     * Missing settings become an empty date, no costs and a zero maximum duration.
     */
    fun map(input: SettingVB) = VoluntaryBlockingSettingsModel(
            from = input.from ?: "",
            costs = input.costs ?: LinkedHashMap(),
            maxDuration = input.maxDuration ?: 0
    )
}
