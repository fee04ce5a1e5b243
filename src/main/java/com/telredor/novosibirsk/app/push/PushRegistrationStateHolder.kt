/*
 * Drives the registration by entering one state at a time. Each state acts and then enters the
 * next through performState, so state always names the step last entered, including one whose call
 * failed. fbToken and installation are what the steps learn on the way. customerAuthorized records
 * whether the signed-in customer has been authorized.
 */
package com.telredor.novosibirsk.app.push

import com.telredor.novosibirsk.app.backend.dto.MindBoxInstallationData

/**
 * Where the device's push registration stands, and what it has learnt on the way. A new Firebase
 * token runs it: MindBox installs the device (once), Azure's hub takes the token, MindBox
 * subscribes the device to pushes, the signed-in customer is authorized there, and the
 * registration is complete. A sign-in authorizes the new customer.
 */
class PushRegistrationStateHolder {

    companion object {
        const val MINDBOX_ENDPOINT_ID = "YOUR_MINDBOX_ENDPOINT_ID"
    }

    var state: PushRegistrationState? = null
        private set
    var fbToken: String? = null
        private set
    var installation: MindBoxInstallationData? = null
        internal set
    var customerAuthorized = false
        internal set

    fun onNewFbToken(token: String) {
        fbToken = token
        performState(FbTokenReceived)
    }

    /** A customer signed in; once the device is subscribed, that customer is authorized. */
    fun onSignIn() {
        customerAuthorized = false
        // Before the chain has got this far, the flag is only reset; nothing is re-run.
        if (state == AuthorizationCompleted) performState(PushSubscriberRegistered)
    }

    internal fun performState(next: PushRegistrationState) {
        state = next
        // States are Kotlin objects, shared by reference, so the holder is set on every entry.
        // state is assigned before performAction because an action that completes at once enters
        // the next state, which must overwrite it.
        next.holder = this
        next.performAction()
    }
}
