/*
 * Holds one band's SSID, channel, bandwidth and settings; SSID and autochannel map to those exact
 * JSON keys.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Band(
    @JsonProperty("SSID")
    val ssid: String,
    @JsonProperty("autochannel")
    val autoChannel: Boolean,
    val channel: Int,
    val bandwidth: Bandwidth,
    val settings: Settings
)
