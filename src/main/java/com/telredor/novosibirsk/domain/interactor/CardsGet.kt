/*
 * Loads the customer's saved cards from the user API, mapping each through CardModelMapper. It
 * also carries one pending autopayment change. A caller records the change with
 * setChangedAutoPaymentData. After building its CardInfo list, the caller calls
 * updateAutoPaymentStatus to overlay that change on the list.
 */
package com.telredor.novosibirsk.domain.interactor

import com.telredor.novosibirsk.app.backend.UserApiRepository
import com.telredor.novosibirsk.domain.executor.ExecutionThread
import com.telredor.novosibirsk.domain.mapper.CardModelMapper
import com.telredor.novosibirsk.domain.model.CardModel
import com.telredor.novosibirsk.ui.account.CardInfo
import com.telredor.novosibirsk.utils.AutoPaymentSetupAction
import io.reactivex.Single

/**
 * The saved cards. It also keeps the last autopayment change (card id and action) so a card list
 * can show it before the server's list does.
 */
class CardsGet(
        private val userApiRepository: UserApiRepository,
        private val cardModelMapper: CardModelMapper,
        override val beforeExecutionThread: ExecutionThread,
        override val postExecutionThread: ExecutionThread
) : GetUseCaseSingle<List<CardModel>, Unit> {

    /**
     * Card id and action of the last change; null means there is nothing to overlay. The value
     * stays until it is set again, to null as well.
     */
    private var changedAutoPaymentData: Pair<String, AutoPaymentSetupAction>? = null

    override fun buildUseCaseSingleObservable(params: Unit?): Single<List<CardModel>> {
        return userApiRepository.getCards()
                .map { cards -> cards.map { cardModelMapper.map(it) } }
    }

    fun getChangedAutoPaymentData(): Pair<String, AutoPaymentSetupAction>? = changedAutoPaymentData

    fun setChangedAutoPaymentData(value: Pair<String, AutoPaymentSetupAction>?) {
        changedAutoPaymentData = value
    }

    /**
     * Marks the changed card as having an autopayment or not; other cards stay as they are.
     */
    fun updateAutoPaymentStatus(cards: List<CardInfo>) {
        // Changes the CardInfo objects in place, every one with that id. For example, ("7",
        // CREATE) sets card "7" to true, while any other action sets it to false; an empty list
        // stays untouched.
        changedAutoPaymentData?.let { (cardId, action) ->
            cards.filter { it.id == cardId }.forEach { it.hasAutoPayment = action == AutoPaymentSetupAction.CREATE }
        }
    }
}
