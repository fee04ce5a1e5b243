package com.telredor.novosibirsk.domain.model

import java.util.Date

/**
 * Filled field by field by PromisedPaymentPrerequisites; what it does not set keeps these
 * defaults.
 */
data class PromisedPaymentInfoModel(
    var isPromisedPaymentEnabled: Boolean = false,
    var isPromisedPaymentActive: Boolean = false,
    var amount: Double = 0.0,
    var startDate: Date? = null,
    var isCompany: Boolean = false
)
