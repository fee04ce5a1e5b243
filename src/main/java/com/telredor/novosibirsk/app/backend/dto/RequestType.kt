/*
 * Describes a request type by id, title, service ids and menu action id; unknown JSON keys are
 * skipped.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RequestType(
        var id: Long?,
        var title: String?,
        var serviceIds: ServiceIds?,
        var menuActionId: String?
)
