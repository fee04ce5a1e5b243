/*
 * Groups an installation id with a hub name and a connection string.
 */
package com.telredor.novosibirsk.app.backend.dto

data class MindBoxInstallationData(
    val installationId: String,
    val hubName: String,
    val connectionString: String,
)
