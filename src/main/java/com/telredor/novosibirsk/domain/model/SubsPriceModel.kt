/*
 * Groups the figures of one price calculation: money amounts as Doubles, an integer period, and
 * two Dates.
 */
package com.telredor.novosibirsk.domain.model

import java.util.Date

data class SubsPriceModel(
    val costAll: Double,
    val costPeriod: Int,
    val costFirst: Double,
    val costSum: Double,
    val costFirstDate: Date,
    val costRest: Double,
    val maxCostPrePay: Double,
    val minCostPrePay: Double,
    val installmentFinishDate: Date,
    val monthlyInstallmentCost: Double
) {
    companion object {
        /**
         * Shared instance with every number zero and both dates at Date(0), the Unix epoch; being
         * a data class, comparing a value to EMPTY checks all ten fields.
         */
        val EMPTY = SubsPriceModel(
            costAll = 0.0,
            costPeriod = 0,
            costFirst = 0.0,
            costSum = 0.0,
            costFirstDate = Date(0),
            costRest = 0.0,
            maxCostPrePay = 0.0,
            minCostPrePay = 0.0,
            installmentFinishDate = Date(0),
            monthlyInstallmentCost = 0.0
        )
    }
}
