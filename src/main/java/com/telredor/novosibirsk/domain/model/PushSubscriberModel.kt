package com.telredor.novosibirsk.domain.model

/**
 * Only customer is required; the other sections may be null.
 */
data class PushSubscriberModel(
    val customer: CustomerModel,
    val smsMailing: SmsMailingModel?,
    val customerAction: CustomerActionModel?,
    val mobileApplicationInstallation: AppInstallationDataModel?
)
