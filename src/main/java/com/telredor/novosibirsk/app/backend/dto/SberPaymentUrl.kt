/*
 * Carries an order id and a payment form URL, either of which may be null, and skips unknown keys.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SberPaymentUrl(var orderId: String?, var formUrl: String?)
