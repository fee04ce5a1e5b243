/*
 * Groups one address with its subscriptions and monthly fee; every field may be null.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * Unknown JSON keys are skipped, so extra fields do not fail binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Addresub (
    var address: Address?,
    var subscriptions: List<Subming>?,
    var monthlyFee: Double?
) : Serializable
