package com.telredor.novosibirsk.app.backend.dto

data class PushSubscriberData(
    val customer: Customer,
    val smsMailing: SmsMailing?,
    val customerAction: CustomerAction?,
    val appInstallationData: AppInstallationData?
)
