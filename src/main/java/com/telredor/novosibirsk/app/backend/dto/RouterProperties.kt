/*
 * Carries per-router properties: vendor, model and IP, plus two WLAN band entries and LAN client
 * data.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The band and LAN fields are read from the "WLAN_2_4", "WLAN_5" and "LAN_clients" JSON keys, and
 * other keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RouterProperties(
        val vendor: String,
        val model: String,
        val ip: String,
        @JsonProperty("WLAN_2_4") val wlan24: Band,
        @JsonProperty("WLAN_5") val wlan5: Band,
        @JsonProperty("LAN_clients") val lanClients: LanClients
)
