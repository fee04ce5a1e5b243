/*
 * Holds one subscription as a data record tying a service to an optional tariff, price and promo
 * plus antivirus sessions, with a shared EMPTY default.
 */
package com.telredor.novosibirsk.domain.model

import java.util.Date

data class SubscriptionModel(
    val subscriptionId: Long,
    var serviceId: Int,
    var serviceName: String,
    var tariff: TariffModel?,
    val activatedAt: Date,
    val monthlyFee: Double,
    val subsPrice: SubsPriceModel?,
    val antivirusSessions: List<AntivirusSessionModel>,
    val acTypeId: Int,
    val isTest: Boolean,
    val testStartedAt: Date,
    val testEndedAt: Date,
    val promo: PromoModel?,
    val isInstallment:Boolean
) {

    companion object {
        /**
         * Single shared default using zero numbers, epoch dates, an empty list and null nested
         * models; its var fields are visible to every holder.
         */
        val EMPTY = SubscriptionModel(
            subscriptionId = 0L,
            serviceId = 0,
            serviceName = "",
            tariff = null,
            activatedAt = Date(0L),
            monthlyFee = 0.0,
            subsPrice = null,
            antivirusSessions = listOf(),
            acTypeId = 0,
            isTest = false,
            testStartedAt = Date(0L),
            testEndedAt = Date(0L),
            promo = null,
            isInstallment = false
        )
    }
}
