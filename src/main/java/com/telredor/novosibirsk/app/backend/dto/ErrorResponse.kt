/*
 * Read-only error reply with a nullable code and message.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Extra JSON fields are ignored when this is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ErrorResponse(
    val code: Int? = null,
    val message: String? = null
)
