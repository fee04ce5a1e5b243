// Stand-in for the provider's servers: saved cards, autopayments, the financial history, top-ups (the card payment page, Google Pay), installment prepayment and the promised payment.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import okhttp3.mockwebserver.MockResponse
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/*
 * A customer's "cards", "autopayments" and "transactions" (newest first; each with the balance
 * after it), and the "orders" of the card payment page. A paid order, a Google Pay payment, a
 * prepayment and the promised payment add a transaction and change the balance. Autopayments
 * are set up, changed and deleted; deleting a card deletes the autopayments that use it.
 */

private fun dayOf(transaction: JsonNode): LocalDate =
    OffsetDateTime.parse(transaction["transactionDate"].asText()).toLocalDate()

private const val TOP_UP = "Пополнение баланса"
private const val PROMISED_PAYMENT_DAYS = 3L

/** Puts the sum (negative: takes it) on the balance and records it. */
private fun credit(customer: Customer, sum: Double, purpose: String, reason: String) {
    val balance = customer.obj("balance")
    val after = Math.round((balance["balance"].asDouble() + sum) * 100) / 100.0
    balance.put("balance", after)
    val transaction = customer.list("transactions").insertObject(0)
        .put("transactionDate", OffsetDateTime.now(StandInBackend.ZONE).format(StandInBackend.MOMENT))
        .put("sum", sum)
        .put("reason", reason)
        .put("balance", after)
    transaction.putObject("purpose").put("title", purpose)
}

/** A payment the card payment page takes, paid on it to returnUrl or refused to failUrl. */
private fun newOrder(customer: Customer, amount: Double, purpose: String, returnUrl: String, failUrl: String): ObjectNode {
    val orders = customer.state.withArray("orders")
    return orders.addObject()
        .put("orderId", "${customer.login}-${orders.size()}")
        .put("amount", amount)
        .put("purpose", purpose)
        .put("returnUrl", returnUrl)
        .put("failUrl", failUrl)
        .put("state", "new")
}

/** An address on this server, as the request reached it. */
private fun here(call: Call, path: String) = call.request.requestUrl!!.resolve("/api/$path")!!

private fun formUrl(call: Call, order: ObjectNode) =
    here(call, "payment/form").newBuilder().addQueryParameter("orderId", order["orderId"].asText()).build().toString()

/**
 * The page approves or refuses the order once: approved, the sum goes on the balance and, when
 * asked, the new card is saved.
 */
private fun settle(customer: Customer, order: ObjectNode, approved: Boolean) {
    order.put("state", if (approved) "paid" else "refused")
    if (!approved) return
    credit(customer, order["amount"].asDouble(), order["purpose"].asText(), TOP_UP)
    if (order.path("rememberCard").asBoolean()) {
        val number = customer.list("cards").size() + 1
        customer.list("cards").addObject()
            .put("id", "card-${order["orderId"].asText()}")
            .put("maskedPan", "220000******%04d".format(number))
            .put("validity", StandInBackend.today().plusYears(3).format(DateTimeFormatter.ofPattern("MM/yy")))
            .put("brand", "MIR")
    }
}

private const val MAX_AUTOPAYMENT = 15000.0
private const val LAST_AUTOPAYMENT_DAY = 28

/**
 * Sets the autopayment's fields from the body (absent ones stay) and checks them; the refusal's
 * message, or null. Paid on a day of the month (type 1) or when the balance falls below the
 * threshold (type 2), never both.
 */
private fun setAutopayment(customer: Customer, autopayment: ObjectNode, body: JsonNode): String? {
    listOf("cardId", "amount", "dayOfMonth", "threshold", "email").filter { body.has(it) }.forEach { autopayment.set<JsonNode>(it, body[it]) }
    val card = customer.list("cards").firstOrNull { it["id"].asText() == autopayment.path("cardId").asText() }
    val amount = autopayment.path("amount").asDouble()
    val day = autopayment.path("dayOfMonth")
    val threshold = autopayment.path("threshold")
    return when {
        card == null -> "Выберите карту для автоплатежа"
        amount < 1 || amount > MAX_AUTOPAYMENT -> "Сумма автоплатежа — от 1 до 15 000 ₽"
        day.isNumber == threshold.isNumber -> "Укажите день месяца или порог баланса"
        day.isNumber && day.asInt() !in 1..LAST_AUTOPAYMENT_DAY -> "День автоплатежа — с 1 по 28 число"
        threshold.isNumber && threshold.asDouble() <= 0 -> "Порог баланса должен быть больше нуля"
        else -> {
            autopayment.put("maskedPan", card["maskedPan"].asText()).put("type", if (day.isNumber) 1 else 2)
            null
        }
    }
}

private fun refusal(message: String) = json(mapOf("code" to 400, "message" to message), 400)

/** A plain page that sends the browser on at once. */
private fun redirectPage(url: String): MockResponse {
    val href = url.replace("&", "&amp;").replace("\"", "&quot;")
    return MockResponse()
        .setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0; url=$href\"></head>" +
            "<body><a href=\"$href\">Вернуться в приложение</a></body></html>")
}

internal val paymentRoutes = listOf(
    // A card has an autopayment when one of the customer's autopayments uses it.
    get("sparta/cards") { call ->
        val autopaid = call.customer.list("autopayments").map { it["cardId"].asText() }.toSet()
        json(call.customer.list("cards").map {
            (it.deepCopy() as ObjectNode).put("hasAutoPayment", it["id"].asText() in autopaid)
        })
    },

    get("user/v2/autopayments") { json(it.customer.list("autopayments")) },

    post("user/v2/autopayments") { call ->
        val autopayment = JSON.createObjectNode().put("id", "ap-${UUID.randomUUID()}").put("state", "active")
        setAutopayment(call.customer, autopayment, call.body)?.let { refusal(it) }
            ?: json(autopayment.also { call.customer.list("autopayments").add(it) }, 201)
    },

    // Changed only when all of it is right
    Route("PATCH", "user/v2/autopayments/{id}", false) { call ->
        val autopayment = (call.customer.list("autopayments").firstOrNull { it["id"].asText() == call.path("id") }
            ?: return@Route status(404)) as ObjectNode
        val changed = autopayment.deepCopy()
        setAutopayment(call.customer, changed, call.body)?.let { refusal(it) } ?: json(autopayment.setAll<ObjectNode>(changed))
    },

    delete("user/v2/autopayments/{id}") { call ->
        val autopayments = call.customer.list("autopayments")
        if (autopayments.removeAll { it["id"].asText() == call.path("id") }) status(204) else status(404)
    },

    delete("user/v2/cards/{id}") { call ->
        if (call.customer.list("cards").removeAll { it["id"].asText() == call.path("id") }) {
            call.customer.list("autopayments").removeAll { it["cardId"].asText() == call.path("id") }
            status(204)
        } else {
            status(404)
        }
    },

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
    },

    // An order for the card payment page: a new card (saved when rememberCard) or a saved one
    get("user/v2/payments/getPaymentUrl") { call ->
        val amount = call.query("amount")?.toDoubleOrNull()
        val returnUrl = call.query("returnUrl")
        val failUrl = call.query("failUrl")
        val cardId = call.query("cardId")
        if (amount == null || amount <= 0 || returnUrl == null || failUrl == null ||
            cardId != null && call.customer.list("cards").none { it["id"].asText() == cardId }) {
            status(400)
        } else {
            val order = newOrder(call.customer, amount, "Оплата картой", returnUrl, failUrl)
                .put("rememberCard", call.query("rememberCard").toBoolean())
                .put("cardId", cardId)
                .put("email", call.query("email"))
            json(mapOf("orderId" to order["orderId"].asText(), "formUrl" to formUrl(call, order)))
        }
    },

    // The card payment page (the bank's, opened in the app's web view without a token)
    get("payment/form", open = true) { call ->
        val orderId = call.query("orderId")
        val customer = call.backend.customers.firstOrNull { customer ->
            customer.state.path("orders").any { it["orderId"].asText() == orderId }
        }
        val order = customer?.state?.path("orders")?.first { it["orderId"].asText() == orderId } as ObjectNode?
        if (customer == null || order == null) {
            status(404)
        } else {
            if (order["state"].asText() == "new") settle(customer, order, call.backend.cardPaymentApproved)
            val target = order[if (order["state"].asText() == "paid") "returnUrl" else "failUrl"].asText()
            redirectPage(target + (if ('?' in target) "&" else "?") + "orderId=$orderId")
        }
    },

    // A Google Pay token: paid (201), first the 3-D Secure page (202), or refused
    post("user/v2/payments") { call ->
        val amount = call.body.path("amount").asDouble()
        val code = call.backend.googlePayCode
        when {
            amount <= 0 || call.body.path("paymentToken").asText().isEmpty() -> status(400)
            code == 201 -> {
                credit(call.customer, amount, "Google Pay", TOP_UP)
                status(201)
            }
            code == 202 -> {
                val order = newOrder(call.customer, amount, "Google Pay",
                    here(call, "payment/acs?status=success").toString(), here(call, "payment/acs?status=fail").toString())
                json(mapOf("mobile3dSecureUrl" to formUrl(call, order)), 202)
            }
            else -> status(code)
        }
    },

    // Pays an installment ahead from the balance
    post("user/v2/subscriptions/payForAService") { call ->
        val price = call.customer.list("subscriptions")
            .firstOrNull { it["subscriptionId"].asText() == call.query("subscriptionId") }?.get("subsPrice") as? ObjectNode
        val amount = call.query("amount")?.toDoubleOrNull()
        when {
            price == null -> status(404)
            amount == null || amount <= 0 -> status(400)
            amount > price["costRest"].asDouble() || amount > call.customer.obj("balance")["balance"].asDouble() -> status(409)
            else -> {
                credit(call.customer, -amount, "Досрочный платёж по рассрочке", "Погашение рассрочки")
                val rest = price["costRest"].asDouble() - amount
                price.put("costSum", price["costSum"].asDouble() + amount)
                    .put("costRest", rest)
                    .put("maxCostPrePay", minOf(price["maxCostPrePay"].asDouble(), rest))
                    .put("minCostPrePay", minOf(price["minCostPrePay"].asDouble(), rest))
                status(202)
            }
        }
    },

    // The promised payment: its amount on the balance now, for a few days
    post("user/v2/accounts/registerPromisedPayment") { call ->
        val promised = call.customer.obj("balance")["promisedPayment"] as? ObjectNode
        if (promised == null || promised["isActive"].asBoolean()) {
            status(409)
        } else {
            val now = OffsetDateTime.now(StandInBackend.ZONE)
            promised.put("isActive", true)
                .put("from", now.format(StandInBackend.MOMENT))
                .put("to", now.plusDays(PROMISED_PAYMENT_DAYS).format(StandInBackend.MOMENT))
            credit(call.customer, promised["amount"].asDouble(), "Обещанный платёж", TOP_UP)
            status(204)
        }
    }
)
