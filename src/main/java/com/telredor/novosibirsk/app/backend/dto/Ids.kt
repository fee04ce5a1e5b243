/*
 * Wraps one nullable client identifier string in an immutable value.
 */
package com.telredor.novosibirsk.app.backend.dto

data class Ids(
    val clientIdentificator: String?
)
