/*
 * Describes one payment option. The factories attach CardInfo only to a saved card; new-card and
 * Google Pay entries start with none.
 */
package com.telredor.novosibirsk.ui.account

class PaymentMethod private constructor(val type: Type, var cardInfo: CardInfo? = null) {
    companion object {

        fun buildSavedCard(cardInfo: CardInfo): PaymentMethod =
            PaymentMethod(Type.SAVED_CARD, cardInfo)

        fun buildNewCard(): PaymentMethod =
            PaymentMethod(Type.NEW_CARD)

        fun buildGooglePay(): PaymentMethod =
            PaymentMethod(Type.GOOGLE_PAY)
    }

    /**
     * typeValue is used as the RecyclerView view type.
     */
    enum class Type(val typeValue: Int) {
        GOOGLE_PAY(0),
        SAVED_CARD(1),
        NEW_CARD(2),
    }
}
