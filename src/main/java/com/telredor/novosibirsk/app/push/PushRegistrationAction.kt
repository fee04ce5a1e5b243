/*
 * A single-method interface, so a state's action can be written as a lambda.
 */
package com.telredor.novosibirsk.app.push

/**
 * What a registration state does with its value (the endpoint, the token, the login): onComplete
 * hands the registration on, and is not called when the action fails.
 */
fun interface PushRegistrationAction {
    fun perform(value: String, onComplete: () -> Unit)
}
