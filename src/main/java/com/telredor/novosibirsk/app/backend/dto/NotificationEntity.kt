/*
 * Holds a notification's title, description, optional alert and a flag for whether a ticket can be
 * created.
 */
package com.telredor.novosibirsk.app.backend.dto

import java.io.Serializable

/**
 * Serializable lets Java serialization write this object.
 */
data class NotificationEntity(var title: String = "",
                              var description: String = "",
                              var alert: String? = null,
                              var canCreateTicket: Boolean = false) : Serializable
