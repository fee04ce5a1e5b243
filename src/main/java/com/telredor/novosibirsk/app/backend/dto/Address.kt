package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * Serializable because it travels inside Addresub; either part may be absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Address(
    var city: String? = null,
    var street: String? = null
) : Serializable
