/*
 * A registration state that, when performed, authorizes the push customer for the selected or
 * last-used account, then moves on to AuthorizationCompleted.
 */
package com.telredor.novosibirsk.app.push

import android.accounts.AccountManager
import android.util.Log
import com.telredor.novosibirsk.app.di.authorizePushCustomerActionQualifier
import com.telredor.novosibirsk.auth.AccountHelper
import org.koin.core.KoinComponent
import org.koin.core.inject

object PushSubscriberRegistered : PushRegistrationState(), KoinComponent {

    private val accountManager: AccountManager by inject()

    override val action: PushRegistrationAction by inject(authorizePushCustomerActionQualifier)

    override fun performAction() {
        Log.d(tag, "performAction: $this")
        val account = AccountHelper.getSelectedOrLastAccount(accountManager)
        val login = account?.name
        // The action is skipped when the customer is already authorized or no account login is
        // available. Both branches end in AuthorizationCompleted, but the else branch gets there
        // only through the action's callback.
        if (customerAuthorized || login.isNullOrEmpty()) {
            performNextState(AuthorizationCompleted)
        } else {
            action.perform(login) { performNextState(AuthorizationCompleted) }
        }
    }

}
