/*
 * Pairs an email with a price; neither is nullable, so both must be supplied.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class PendingGooglePayPaymentInfo(var email: String,
                                       var price: Double)
