/*
 * Wraps one password code, serialized under the JSON key "PasswordCode".
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class CustomParameters(
    @JsonProperty("PasswordCode")
    val passwordCode: String
)
