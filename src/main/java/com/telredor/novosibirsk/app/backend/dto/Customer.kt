/*
 * Customer record with optional subscriptions, ids and mobile phone.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Null fields are omitted from serialized JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class Customer(
    val subscriptions: List<PointOfContact>?,
    val ids: Ids?,
    val mobilePhone: String?
)
