package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A voluntary blocking period; from and to are date strings as TimeUtils.toDateFromString reads
 * them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VoluntaryBlocking(
    val from: String,
    val to: String,
    val cost: Double
)
