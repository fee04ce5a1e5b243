/*
 * Base class of the registration steps, plus the observer factory their calls subscribe with. A
 * state reaches its holder only after the holder enters it. It passes control on through that same
 * holder, so the next step gets the holder too. completion wraps a step's follow-up so that a
 * success moves on and an error only logs.
 */
package com.telredor.novosibirsk.app.push

import android.util.Log
import io.reactivex.observers.DisposableCompletableObserver

/**
 * One step of the device's push registration. The holder enters it and has it perform its action;
 * the state then hands the registration on to the next one.
 */
abstract class PushRegistrationState {

    protected val tag = "PushRegistration"

    /**
     * Set by the holder just before performAction; reading it, or customerAuthorized, before a
     * state is first entered throws UninitializedPropertyAccessException.
     */
    internal lateinit var holder: PushRegistrationStateHolder

    abstract val action: PushRegistrationAction

    protected val customerAuthorized get() = holder.customerAuthorized

    abstract fun performAction()

    protected fun performNextState(state: PushRegistrationState) = holder.performState(state)
}

/**
 * Calls then when the call completes; a failure is logged and leaves the registration where it is.
 */
internal fun completion(tag: String, then: () -> Unit) = object : DisposableCompletableObserver() {
    override fun onComplete() = then()

    override fun onError(throwable: Throwable) {
        Log.e(tag, "push registration error: $throwable")
    }
}
