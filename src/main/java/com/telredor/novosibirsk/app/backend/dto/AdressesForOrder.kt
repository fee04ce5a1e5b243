/*
 * Holds an order address in two text forms.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class AdressesForOrder (
    var kladrAddress: String?,
    @JsonProperty("userReadableAddress")
    var description: String?
)
