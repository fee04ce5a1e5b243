/*
 * Immutable record naming an app install with its device vendor and model.
 */
package com.telredor.novosibirsk.app.backend.dto

data class AppInstallationData(
    val id: String,
    val vendor: String,
    val model: String
)
