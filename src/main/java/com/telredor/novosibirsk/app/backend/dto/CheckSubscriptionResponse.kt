package com.telredor.novosibirsk.app.backend.dto

/**
 * Модель данных для проверки подписки
 *
 * @property assertions полученный список предложений
 * */
data class CheckSubscriptionResponse (
    var assertions: List<Assertion>?
)
