/*
 * Describes one LAN client by MAC, hostname and IP, with an optional status.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class LanClientData(
    val mac: String,
    val hostname: String,
    val ip: String,
    val status: String?
)
