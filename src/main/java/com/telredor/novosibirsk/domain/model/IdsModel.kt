/*
 * Wraps a nullable client identifier in an immutable value.
 */
package com.telredor.novosibirsk.domain.model

data class IdsModel(
    val clientIdentificator: String?,
)
