/*
 * Carries a payment's type, email, amount and token, each nullable and mutable.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are ignored, and absent ones simply stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PaymentParams(var typeId: Int?,
                         var email: String?,
                         var amount: Double?,
                         var paymentToken: String?)
