/*
 * Wraps a single password code string as an immutable value.
 */
package com.telredor.novosibirsk.domain.model

data class CustomParametersModel(val passwordCode: String)
