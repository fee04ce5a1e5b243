/*
 * Translates auto payments in both directions: a domain model is packed into an AutoPayment for
 * the backend, and backend AutoPayment objects, singly or as a list, are unpacked into models with
 * defaults for missing fields.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.app.backend.dto.AutoPayment
import com.telredor.novosibirsk.domain.model.AutoPaymentModel
import com.telredor.novosibirsk.utils.AutopaymentType

class AutoPaymentMapper {

    /**
     * Only cardId, amount, email, dayOfMonth and threshold are sent, and a zero dayOfMonth or
     * threshold becomes null, so a model with dayOfMonth 0 and threshold 500.0 sends only the
     * threshold.
     */
    fun map(input: AutoPaymentModel) = AutoPayment(
            id = null,
            cardId = input.cardId,
            cardNumber = null,
            maskedPan = null,
            amount = input.amount,
            type = null,
            dayOfMonth = input.dayOfMonth.takeIf { it != 0 },
            state = null,
            threshold = input.threshold.takeIf { it != 0.0 },
            email = input.email
    )

    /**
     * Each element resolves to the AutoPayment overload below, and list order is kept.
     */
    fun map(input: List<AutoPayment>) = input.map {
        map(it)
    }

    /**
     * A missing dayOfMonth takes AutopaymentType.DAY_OF_MONTH.value, while the other missing
     * numeric fields fall back to zero.
     */
    fun map(input: AutoPayment) = AutoPaymentModel(
            id = input.id ?: "",
            cardId = input.cardId ?: "",
            cardNumber = input.cardNumber ?: "",
            maskedPan = input.maskedPan ?: "",
            amount = input.amount ?: 0.0,
            type = input.type ?: 0,
            dayOfMonth = input.dayOfMonth ?: AutopaymentType.DAY_OF_MONTH.value,
            state = input.state ?: "",
            threshold = input.threshold ?: 0.0,
            email = input.email ?: ""
    )

}
