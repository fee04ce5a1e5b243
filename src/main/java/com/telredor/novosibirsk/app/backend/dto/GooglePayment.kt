/*
 * Mutable, nullable payment fields that all default to null.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * With every default set, a no-argument constructor exists, so partial JSON still deserializes and
 * unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GooglePayment(
    var acsUrl: String? = null,
    var paReq: String? = null,
    var termUrl: String? = null,
    var mobile3dSecureUrl: String? = null
)
