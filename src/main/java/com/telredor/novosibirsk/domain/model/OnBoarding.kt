package com.telredor.novosibirsk.domain.model

import java.io.Serializable

/**
 * Handed to the onboarding screen as an intent extra; duration is the time each slide shows.
 */
data class OnBoarding(
    val name: String,
    val duration: Long,
    val slides: List<Slide>
) : Serializable
