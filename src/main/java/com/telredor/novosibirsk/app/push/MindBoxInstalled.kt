/*
 * Sends the holder's Firebase token to the Azure hub named by the stored MindBox installation,
 * then moves to AzureRegistered.
 */
package com.telredor.novosibirsk.app.push

import android.util.Log
import com.telredor.novosibirsk.app.backend.dto.AzureInitializationData
import com.telredor.novosibirsk.app.backend.dto.AzureRequest
import com.telredor.novosibirsk.domain.interactor.mindbox.AzureInit
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * MindBox has installed the device: its hub at Azure takes the Firebase token.
 */
object MindBoxInstalled : PushRegistrationState(), KoinComponent {

    private val azureInit: AzureInit by inject()

    override val action = PushRegistrationAction { token, onComplete ->
        val installation = holder.installation!!
        azureInit.execute(completion(tag, onComplete), AzureRequest(installation.hubName, installation.installationId,
            AzureInitializationData(installation.installationId, pushChannel = token)))
    }

    override fun performAction() {
        Log.d(tag, "performAction: $this")
        // holder.fbToken must be set before this state runs, or the !! throws.
        action.perform(holder.fbToken!!) { performNextState(AzureRegistered) }
    }
}
