/*
 * Groups debit, credit and balance totals with transactions, each possibly null.
 */
package com.telredor.novosibirsk.app.backend.dto

data class FinancialDetail(
    val totalDebet: Double?,
    val totalCredit: Double?,
    val totalBalance: Double?,
    val transactions: List<Transaction>?
)
