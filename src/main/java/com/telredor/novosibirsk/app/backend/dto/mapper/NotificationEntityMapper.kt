/*
 * Copies a server notification's title, description, alert and ticket flag one-to-one into the
 * domain NotificationModel. Nothing is converted and no defaults are applied.
 */
package com.telredor.novosibirsk.app.backend.dto.mapper

import com.telredor.novosibirsk.app.backend.dto.NotificationEntity
import com.telredor.novosibirsk.domain.model.NotificationModel

class NotificationEntityMapper : CommonMapper<NotificationEntity, NotificationModel> {

    override fun map(input: NotificationEntity) = NotificationModel(
            title = input.title,
            description = input.description,
            alert = input.alert,
            canCreateTicket = input.canCreateTicket
    )
}
