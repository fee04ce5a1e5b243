/*
 * Wraps a list of router property records under a single "data" key.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RouterData(val data: List<RouterProperties>)
