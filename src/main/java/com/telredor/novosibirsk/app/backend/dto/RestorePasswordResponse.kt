/*
 * Holds a phone number and contract ids, either of which may be null; unknown JSON keys are
 * ignored.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RestorePasswordResponse(
        var phoneNumber: String?,
        var contractIds: List<Long>?
)
