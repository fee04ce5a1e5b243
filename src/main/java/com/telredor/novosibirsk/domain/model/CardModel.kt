/*
 * Mutable card record with a masked number, expiry text and auto-payment flag.
 */
package com.telredor.novosibirsk.domain.model

data class CardModel(
    var id: String,
    var maskedPan: String,
    var expiryDate: String,
    var hasAutoPayment: Boolean,
    var brand: String
)
