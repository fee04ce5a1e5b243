/*
 * The entry step once the holder has a Firebase token. performAction obtains a MindBox
 * installation for the fixed endpoint unless the holder already keeps one, and in both cases then
 * hands over to MindBoxInstalled.
 */
package com.telredor.novosibirsk.app.push

import android.util.Log
import com.telredor.novosibirsk.app.backend.dto.MindBoxInstallationData
import com.telredor.novosibirsk.domain.interactor.mindbox.MindBoxInit
import io.reactivex.observers.DisposableSingleObserver
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * The device has a Firebase token: MindBox installs the device and names its hub at Azure.
 */
object FbTokenReceived : PushRegistrationState(), KoinComponent {

    private val mindBoxInit: MindBoxInit by inject()

    override val action = PushRegistrationAction { endpointId, onComplete ->
        mindBoxInit.execute(object : DisposableSingleObserver<MindBoxInstallationData>() {
            override fun onSuccess(installation: MindBoxInstallationData) {
                // The installation is stored before onComplete because every later step reads
                // holder.installation with !!.
                holder.installation = installation
                onComplete()
            }

            // The error is only logged. onComplete is not called, so registration stops at this
            // state.
            override fun onError(throwable: Throwable) {
                Log.e(tag, "MindBox installation error: $throwable")
            }
        }, endpointId)
    }

    override fun performAction() {
        Log.d(tag, "performAction: $this")
        // The installation outlives a token refresh: only the hub learns the new token
        if (holder.installation != null) {
            performNextState(MindBoxInstalled)
        } else {
            // The MindBox endpoint id is passed in as the action's value.
            action.perform(PushRegistrationStateHolder.MINDBOX_ENDPOINT_ID) { performNextState(MindBoxInstalled) }
        }
    }
}
