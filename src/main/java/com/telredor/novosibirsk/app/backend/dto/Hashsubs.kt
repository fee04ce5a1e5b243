/*
 * Holds a subscriber record in mutable properties: contact and network details, subscriptions,
 * tariffs open for change, blocking state and pending asynchronous operations.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * JSON fields with no matching property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Hashsubs (
    var hash : String?,
    var ip : String?,
    var address : String?,
    var phoneNumber : String?,
    var serviceName : String?,
    var parentSubscriptionId : Long?,
    var subscriptions : List<Subscription>?,
    var tariffsForChange : List<Tariff>?,
    var blocking : Blocking?,
    var asyncOperations : List<String>,
    var hasSummer: Boolean
)
