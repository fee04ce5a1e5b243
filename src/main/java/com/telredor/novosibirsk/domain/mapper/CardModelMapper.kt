/*
 * Converts a backend CardEx into a CardModel, moving validity into expiryDate and replacing each
 * missing field with an empty string or false.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.app.backend.dto.CardEx
import com.telredor.novosibirsk.domain.model.CardModel

class CardModelMapper {

    fun map(input: CardEx) = CardModel(
            id = input.id ?: "",
            maskedPan = input.maskedPan ?: "",
            expiryDate = input.validity ?: "",
            hasAutoPayment = input.hasAutoPayment ?: false,
            brand = input.brand ?: ""
    )
}
