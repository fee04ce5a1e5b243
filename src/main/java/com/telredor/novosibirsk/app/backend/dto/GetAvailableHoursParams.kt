/*
 * Mutable query values for available hours: address, service id and start and end times held as
 * strings.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * All four fields lack defaults, so each must be passed to construct it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GetAvailableHoursParams(
    var address: String?,
    var serviceId: Int?,
    var desiredTimeStart: String?,
    var desiredTimeEnd: String?
)
