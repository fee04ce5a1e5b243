package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A saved card as the server lists it; every field may be absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CardEx(
    var id: String? = null,
    var maskedPan: String? = null,
    var validity: String? = null,
    var hasAutoPayment: Boolean? = null,
    var brand: String? = null
)
