/*
 * Tells a card's autopayment being created apart from one being removed.
 */
package com.telredor.novosibirsk.utils

/**
 * What the user last did to a card's autopayment.
 */
enum class AutoPaymentSetupAction {
    CREATE,
    DELETE
}
