/*
 * Holds a request record as bound from JSON. Every field is nullable, so a payload that lacks some
 * properties still maps. The secondary constructor builds a new request from only the fields a
 * caller supplies.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields in a
 * payload don't break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Request(
        var id: Long?,
        var status: RequestStatus?,
        var type: Long?,
        var issueKey: String?,
        var description: String?,
        var createdDate: Date?,
        var createdDateText: String?,
        var resolvingDate: Date?,
        var resolvingDateText: String?,
        var review: RequestReview?,
        var resultComment: String?,
        var link: String?,
        var desiredTime: Date?,
        var subscriptionId: Long?,
        var infoSystemId: Long?
) {
    /**
     * Sets only type, description, desired time and subscription id; id, status, dates, review and
     * every other field start as null.
     */
    constructor(
            type: Long,
            description: String,
            desiredTime: Date,
            subscriptionId: Long
    ) : this(
            id = null,
            status = null,
            type = type,
            issueKey = null,
            description = description,
            createdDate = null,
            createdDateText = null,
            resolvingDate = null,
            resolvingDateText = null,
            review = null,
            resultComment = null,
            link = null,
            desiredTime = desiredTime,
            subscriptionId = subscriptionId,
            infoSystemId = null
    )
}
