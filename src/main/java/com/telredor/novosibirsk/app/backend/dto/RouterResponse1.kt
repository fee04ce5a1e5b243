/*
 * Holds a decoded router list, skipping unknown top-level JSON keys. Each router's two Wi-Fi flags
 * come from keys spelled differently from their properties.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class RouterResponse1(val data: List<Router>) {
    data class Router(val model: String, val ip: String, @JsonProperty("WLAN_2_4_enable")
    val wlan_2_4_enable: Boolean, @JsonProperty("WLAN_5_enable") val wlan_5_enable: Boolean)
}
