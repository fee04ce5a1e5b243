/*
 * Holds one subscription record as Jackson reads it from JSON, with service, tariff, pricing,
 * blocking, trial period, address and video-on-demand details gathered in a single mutable data
 * class whose fields other code reads or sets freely.
 */
package com.telredor.novosibirsk.app.backend.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * Fields in the JSON that this class lacks are skipped instead of failing the read. Since every
 * parameter has a default, Kotlin also generates a no-argument constructor. A missing field stays
 * null, except isInstallment, which stays false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Subscription(
        var subscriptionId: Long? = null,
        var serviceId: Int? = null,
        var serviceName: String? = null,
        var tariff: Tariff? = null,
        var name: String? = null,
        var createdAt: Date? = null,
        var activatedAt: Date? = null,
        var monthlyFee: Double? = null,
        var blocking: Blocking? = null,
        var ip: String? = null,
        var address: String? = null,
        var subsPrice: SubsPrice? = null,
        var antivirusSessions: List<AntivirusSession>? = null,
        var acTypeId: Int? = null,
        var ipAddressAmount: Long? = null,
        var tariffChangeRequest: TariffChangeRequest? = null,
        var isTest: Boolean? = null,
        var testStartedAt: Date? = null,
        var testEndedAt: Date? = null,
        var folAddress1: String? = null,
        var folAddress2: String? = null,
        var folLandmark1: String? = null,
        var folLandmark2: String? = null,
        var folLength: Int? = null,
        var vodResources: Collection<VoDResource>? = null,
        var state: String? = null,
        var promo: Promo? = null,
        var tariffTitle: String? = null,
        var isInstallment: Boolean = false
)
