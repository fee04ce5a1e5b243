// Stand-in for the provider's servers: voluntary blocking of the account (its settings and the customer's list).
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/*
 * A customer's "voluntaryBlockings" hold {from, to, cost} with yyyy-MM-dd dates. The settings
 * (common "voluntaryBlockingSettings") give the first day a blocking may start on, its longest
 * length in days (both end days count) and its costs: {"most days": cost}, the first that fits.
 */

internal fun activeVoluntaryBlocking(customer: Customer): JsonNode? {
    val today = StandInBackend.today()
    return customer.list("voluntaryBlockings").firstOrNull {
        !today.isBefore(LocalDate.parse(it["from"].asText())) && !today.isAfter(LocalDate.parse(it["to"].asText()))
    }
}

/** A blocking that is not over yet: the one the customer has (one at a time). */
private fun currentVoluntaryBlocking(customer: Customer): JsonNode? =
    customer.list("voluntaryBlockings").firstOrNull { !StandInBackend.today().isAfter(LocalDate.parse(it["to"].asText())) }

internal val DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy")

/** The blocking asked for, with its cost, if the settings allow it; else the reason why not. */
private fun checked(call: Call): Pair<ObjectNode?, String?> {
    val settings = call.backend.common["voluntaryBlockingSettings"]
    val from = runCatching { LocalDate.parse(call.body["from"].asText()) }.getOrNull()
    val to = runCatching { LocalDate.parse(call.body["to"].asText()) }.getOrNull()
    if (from == null || to == null) return null to "Укажите начало и конец блокировки"
    val first = LocalDate.parse(settings["from"].asText())
    val days = ChronoUnit.DAYS.between(from, to) + 1
    val cost = settings["costs"].fields().asSequence().firstOrNull { it.key.toLong() >= days }?.value
    return when {
        from.isBefore(first) -> null to "Блокировку можно начать не раньше ${first.format(DAY)}"
        days < 1 -> null to "Конец блокировки раньше её начала"
        days > settings["maxDuration"].asLong() || cost == null ->
            null to "Блокировка может длиться не больше ${settings["maxDuration"].asLong()} дн."
        currentVoluntaryBlocking(call.customer) != null -> null to "У вас уже есть блокировка"
        else -> JSON.createObjectNode().put("from", from.toString()).put("to", to.toString()).put("cost", cost.asDouble()) to null
    }
}

internal val blockingRoutes = listOf(
    get("sparta/account/voluntaryBlocking/settings") { json(it.backend.common["voluntaryBlockingSettings"]) },
    get("sparta/account/voluntaryBlocking") { json(mapOf("list" to it.customer.list("voluntaryBlockings"))) },

    // With action=precheck only the check and the cost; without it the blocking is kept too.
    post("sparta/account/voluntaryBlocking") { call ->
        val (blocking, refusal) = checked(call)
        when {
            blocking == null -> json(mapOf("code" to 400, "message" to refusal), 400)
            call.query("action") == "precheck" -> json(blocking)
            else -> {
                call.customer.list("voluntaryBlockings").add(blocking)
                json(blocking)
            }
        }
    },

    // Ends the customer's blocking; the subscriptions it blocked (typeId 2) are no longer blocked.
    delete("user/v2/account/voluntaryBlocking") { call ->
        val blocking = currentVoluntaryBlocking(call.customer)
        if (blocking == null) {
            status(404)
        } else {
            call.customer.list("voluntaryBlockings").remove(call.customer.list("voluntaryBlockings").indexOf(blocking))
            call.customer.list("subscriptions").filter { it["blocking"]?.path("typeId")?.asInt() == USER_BLOCK }
                .forEach { (it as ObjectNode).putNull("blocking") }
            status(204)
        }
    }
)
