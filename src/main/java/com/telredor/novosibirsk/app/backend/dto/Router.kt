/*
 * Describes one router by its address, vendor, model, id and IP, plus whether WLAN is enabled.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown keys are ignored, and the WLAN flag is read from the "WLAN_enable" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Router(
        val address: Address,
        val vendor: String,
        val model: String,
        val id: String,
        val ip: String,
        @JsonProperty("WLAN_enable") val wlanEnable: Boolean
)
