/*
 * The final registration state. Its action only calls onComplete, and performAction only logs, so
 * the chain moves on to no further state.
 */
package com.telredor.novosibirsk.app.push

import android.util.Log

/**
 * The registration is complete: pushes reach the device, and the signed-in customer (if any) is
 * known as its user.
 */
object AuthorizationCompleted : PushRegistrationState() {

    override val action = PushRegistrationAction { _, onComplete -> onComplete() }

    override fun performAction() {
        Log.d(tag, "performAction: $this")
    }
}
