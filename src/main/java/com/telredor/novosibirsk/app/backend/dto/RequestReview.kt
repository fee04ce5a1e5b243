/*
 * Links a rating and a comment to a request by its id; unknown JSON keys are ignored.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class RequestReview(
        var requestId: Long?,
        var rating: Int?,
        var comment: String?
)
