/*
 * Describes a promised payment: whether it is active, its amount and a from/to date range, all
 * defaulting to null.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
data class PromisedPayment(@JvmField var isActive: Boolean? = null,
                           var amount: Double? = null,
                           var from: Date? = null,
                           var to: Date? = null)
