/*
 * Title and description of a notice; alert is optional, plus canCreateTicket.
 */
package com.telredor.novosibirsk.domain.model

data class NotificationModel(
    val title: String,
    val description: String,
    val alert: String?,
    val canCreateTicket: Boolean
)
