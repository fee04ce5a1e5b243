/*
 * Bundles endpoint, operation name and device UUID with a push subscriber model.
 */
package com.telredor.novosibirsk.domain.model

data class MindBoxOperationModel(
    val endpointId: String,
    val operation: String,
    val deviceUUID: String,
    val pushSubscriberModel: PushSubscriberModel
)
