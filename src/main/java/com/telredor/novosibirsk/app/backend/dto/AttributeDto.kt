/*
 * Holds an optional link and deeplink, read by Jackson while ignoring unknown fields.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AttributeDto(
    val link: String?,
    val deeplink: String?
)
