/*
 * A bound service whose only job is returning the injected authenticator's binder to the system.
 */
package com.telredor.novosibirsk.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder
import org.koin.android.ext.android.inject

/**
 * Hands the system's account service the authenticator of ACCOUNT_TYPE accounts
 * (res/xml/authenticator.xml), through which AccountManager adds accounts and gets their tokens.
 */
class AccountAuthenticatorService : Service() {

    private val authenticator: AccountAuthenticator by inject()

    /**
     * Every bind gets the binder of the same injected authenticator.
     */
    override fun onBind(intent: Intent): IBinder? = authenticator.iBinder
}
