package com.telredor.novosibirsk.app.backend

import com.telredor.novosibirsk.app.backend.dto.AzureInitializationData
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface AzureApi {

    @PUT("azure/{hubName}/installations/{installationId}")
    fun sendFBTokenToAzure(@Path("hubName") hubName: String,
                           @Path("installationId") installationId: String,
                           @Body azureInitializationData: AzureInitializationData): Completable
}
