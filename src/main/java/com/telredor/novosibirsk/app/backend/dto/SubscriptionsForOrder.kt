/*
 * Bundles a subscription's id, description, IP address and tariffs; each nullable argument must be
 * passed.
 */
package com.telredor.novosibirsk.app.backend.dto

data class SubscriptionsForOrder(
    var description: String?,
    var ipAddress: String?,
    var subscriptionId: Int?,
    var tariffName: String?,
    var tariffList: List<Tariff>?
)
