package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Either flag may be absent, which the splash screen treats as "update needed".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VersionCheckInfo(
    var deprecated: Boolean? = null,
    var notSupported: Boolean? = null
)
