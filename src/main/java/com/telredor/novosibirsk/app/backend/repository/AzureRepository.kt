/*
 * Sends an installation's Firebase token to a named hub at Azure. The Completable carries only
 * success or failure.
 */
package com.telredor.novosibirsk.app.backend.repository

import com.telredor.novosibirsk.app.backend.dto.AzureInitializationData
import io.reactivex.Completable

interface AzureRepository {

    fun sendFBTokenToAzure(hubName: String, installationId: String, azureInitializationData: AzureInitializationData): Completable
}
