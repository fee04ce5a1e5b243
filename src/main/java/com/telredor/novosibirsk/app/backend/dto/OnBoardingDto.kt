/*
 * Carries nullable onboarding data: a name, a duration and slides.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are skipped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OnBoardingDto(
        val name: String?,
        val duration: Long?,
        val slides: List<SlideDto>?
)
