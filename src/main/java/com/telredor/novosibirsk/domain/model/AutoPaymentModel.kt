package com.telredor.novosibirsk.domain.model

/**
 * cardId and maskedPan change in place when another card is picked for the autopayment.
 */
data class AutoPaymentModel(
    val id: String,
    var cardId: String,
    val cardNumber: String,
    var maskedPan: String,
    val amount: Double,
    val type: Int,
    val dayOfMonth: Int,
    val state: String,
    val threshold: Double,
    val email: String
)
