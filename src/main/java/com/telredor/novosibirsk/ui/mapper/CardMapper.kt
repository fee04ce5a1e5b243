/*
 * Copies a CardModel's fields one to one into a new CardInfo, deriving nothing.
 */
package com.telredor.novosibirsk.ui.mapper

import com.telredor.novosibirsk.domain.model.CardModel
import com.telredor.novosibirsk.ui.account.CardInfo

/**
 * A saved card as the card lists show it.
 */
class CardMapper {

    fun map(input: CardModel): CardInfo = CardInfo().apply {
        id = input.id
        maskedPan = input.maskedPan
        expiryDate = input.expiryDate
        brand = input.brand
        hasAutoPayment = input.hasAutoPayment
    }
}
