/*
 * The registration state that follows the Azure step. It runs the DeviceRegistrar, which
 * PushModule binds to PushDeviceRegistrar, and then moves to PushSubscriberRegistered.
 */
package com.telredor.novosibirsk.app.push

import android.util.Log
import com.telredor.novosibirsk.domain.interactor.profile.DeviceRegistrar
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The hub has the token: MindBox subscribes the device to pushes.
 */
object AzureRegistered : PushRegistrationState(), KoinComponent {

    /**
     * Injected from Koin on first use, because this object is not itself created by Koin.
     */
    private val deviceRegistrar: DeviceRegistrar by inject()

    override val action = PushRegistrationAction { _, onComplete ->
        deviceRegistrar.execute(completion(tag, onComplete), Unit)
    }

    override fun performAction() {
        Log.d(tag, "performAction: $this")
        // The action ignores its string argument, but the !! still requires holder.installation to
        // be set when this state runs.
        action.perform(holder.installation!!.installationId) { performNextState(PushSubscriberRegistered) }
    }
}
