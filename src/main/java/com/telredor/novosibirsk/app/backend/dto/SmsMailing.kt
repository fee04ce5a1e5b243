/*
 * Wraps the non-null custom parameters of an SMS mailing.
 */
package com.telredor.novosibirsk.app.backend.dto

data class SmsMailing(
    val customParameters: CustomParameters
)
