/*
 * Reads the JSON key has_active into hasActive; other keys in the input are ignored.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class StateAutotherapy (
    @JsonProperty(value = "has_active") var hasActive: Boolean,
)
