/*
 * Mutable, all-nullable record of an automatic payment's card, amount, schedule and state, bound
 * by Jackson.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON keys are skipped, and a missing key leaves its field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AutoPayment(
    var id: String? = null,
    var cardId: String? = null,
    var cardNumber: String? = null,
    var maskedPan: String? = null,
    var amount: Double? = null,
    var type: Int? = null,
    var dayOfMonth: Int? = null,
    var state: String? = null,
    var threshold: Double? = null,
    var email: String? = null
)
