/*
 * Account balance snapshot with fee, thresholds, blocking, promised payment and pending async
 * operations, bound by Jackson.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Only balance is read-only; every field defaults to null when its key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Balance(
    val balance: Double? = null,
    var monthlyFee: Double? = null,
    var blockThreshold: Double? = null,
    var enoughFor: Int? = null,
    var blocking: Blocking? = null,
    var promisedPayment: PromisedPayment? = null,
    var hasAutopayment: Boolean? = null,
    var email: String? = null,
    var asyncOperations: Collection<String>? = null
)
