/*
 * Carries one error as a mutable, nullable code and description.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ErrorItem(
    var code: Int? = null,
    var description: String? = null
)
