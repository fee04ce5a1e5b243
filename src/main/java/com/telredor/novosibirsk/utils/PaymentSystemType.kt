/*
 * Lists the card payment systems the app recognises, each with the brand string used to match
 * server data.
 */
package com.telredor.novosibirsk.utils

/**
 * The payment systems of saved cards; humanReadableValue is the card's brand as the server
 * names it.
 */
enum class PaymentSystemType(val humanReadableValue: String) {
    MIR("MIR"),
    VISA_CLASSIC("VISA"),
    MASTER_CARD("MASTERCARD"),
    MAESTRO("MAESTRO")
}
