package com.telredor.novosibirsk.app.backend.dto

/**
 * Every property is a nullable var defaulting to null, so an instance can be built empty or with
 * any subset and filled in later.
 */
data class SubscriptionRequest(
    var comment: String? = null,
    var descriptionAddress: String? = null,
    var connectAddress: String? = null,
    var parentSubscriptionId: Int? = null,
    var phoneNumber: String? = null,
    var salesChannel: String? = null,
    var serviceId: Int? = null,
    var tariffIds: List<Long>? = null,
    var sdoId: Long? = null,
    var methodId: String? = null,
    var availability: Int? = null,
    var useLock: Boolean? = null
)
