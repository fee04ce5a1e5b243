/*
 * Pairs a hub name and installation id with the nested AzureInitializationData payload.
 */
package com.telredor.novosibirsk.app.backend.dto

data class AzureRequest(
    val hubName: String,
    val installationId: String,
    val azureInitializationData: AzureInitializationData
)
