package com.telredor.novosibirsk.domain.model

/**
 * costs keeps the server's order of its keys.
 */
data class VoluntaryBlockingSettingsModel(
    val from: String,
    val costs: Map<String, Int>,
    val maxDuration: Long
)
