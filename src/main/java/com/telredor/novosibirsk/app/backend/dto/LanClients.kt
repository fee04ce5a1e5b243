/*
 * Wraps the LanClientData entries read from a JSON field named data.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class LanClients(
    val data : List<LanClientData>
)
