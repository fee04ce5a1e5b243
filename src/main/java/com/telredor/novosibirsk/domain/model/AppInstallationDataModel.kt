/*
 * Immutable id, vendor and model strings describing an installation.
 */
package com.telredor.novosibirsk.domain.model

data class AppInstallationDataModel(
    val id: String,
    val vendor: String,
    val model: String
)
