// Stand-in for the provider's servers: saved cards, autopayments and the financial history.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.LocalDate
import java.time.OffsetDateTime

/*
 * A customer's "cards", "autopayments" and "transactions" (newest first; each with the balance
 * after it). Later: payments (getPaymentUrl, the card payment page, POST user/v2/payments) add a
 * transaction and change the balance; autopayment create/update/delete and card delete change
 * these lists.
 */

private fun dayOf(transaction: JsonNode): LocalDate =
    OffsetDateTime.parse(transaction["transactionDate"].asText()).toLocalDate()

internal val paymentRoutes = listOf(
    // A card has an autopayment when one of the customer's autopayments uses it.
    get("sparta/cards") { call ->
        val autopaid = call.customer.list("autopayments").map { it["cardId"].asText() }.toSet()
        json(call.customer.list("cards").map {
            (it.deepCopy() as ObjectNode).put("hasAutoPayment", it["id"].asText() in autopaid)
        })
    },

    get("user/v2/autopayments") { json(it.customer.list("autopayments")) },

    // Only the transactions of the period, from and to (yyyy-MM-dd) included; the balance at its
    // end is the one after its last transaction, or after the last one before it.
    get("sparta/history/financial") { call ->
        val from = call.query("from")?.let(LocalDate::parse)
        val to = call.query("to")?.let(LocalDate::parse)
        if (from == null || to == null) {
            status(400)
        } else {
            val all = call.customer.list("transactions").sortedByDescending { dayOf(it) }
            val period = all.filter { !dayOf(it).isBefore(from) && !dayOf(it).isAfter(to) }
            val sums = period.map { it["sum"].asDouble() }
            json(
                mapOf(
                    "totalDebet" to sums.filter { it < 0 }.sum(),
                    "totalCredit" to sums.filter { it > 0 }.sum(),
                    "totalBalance" to all.firstOrNull { !dayOf(it).isAfter(to) }?.get("balance"),
                    "transactions" to period
                )
            )
        }
    }
)
