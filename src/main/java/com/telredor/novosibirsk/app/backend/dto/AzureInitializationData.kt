/*
 * Push installation data for Jackson, which writes platform under the key Platform, defaulting to
 * gcm.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonProperty

data class AzureInitializationData(
    val installationId: String,
    @JsonProperty("Platform")
    val platform: String = "gcm",
    val pushChannel: String
)
