/*
 * Slide data read by Jackson; all fields are nullable, and unknown input fields are skipped.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SlideDto(
        val id: Int?,
        val title: String?,
        val text: String?,
        val entities: List<EntityDto>?,
        val image: String?
)
