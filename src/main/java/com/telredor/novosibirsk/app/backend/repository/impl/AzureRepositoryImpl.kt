/*
 * Passes the hub name, installation id and initialization data straight to AzureApi.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.AzureApi
import com.telredor.novosibirsk.app.backend.dto.AzureInitializationData
import com.telredor.novosibirsk.app.backend.repository.AzureRepository
import io.reactivex.Completable

class AzureRepositoryImpl(private val azureApi: AzureApi) : AzureRepository {

    override fun sendFBTokenToAzure(
            hubName: String,
            installationId: String,
            azureInitializationData: AzureInitializationData
    ): Completable {
        // Returns AzureApi's Completable unchanged: no mapping, retry or scheduling is added, so
        // errors and threading come from the API and the caller.
        return azureApi.sendFBTokenToAzure(hubName, installationId, azureInitializationData)
    }
}
