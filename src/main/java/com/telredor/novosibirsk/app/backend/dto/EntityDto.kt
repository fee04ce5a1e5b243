/*
 * Generic entity with type, value and attributes, each of which may be null.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are ignored during parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class EntityDto(
    val type: String?,
    val value: String?,
    val attributes: AttributeDto?
)
