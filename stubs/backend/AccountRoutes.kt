// Stand-in for the provider's servers: the customer's account, balance, messages, emergency alert (and the request to be told when it is over), the app rating and onboardings.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.node.ObjectNode

/*
 * Payments (and registerPromisedPayment) are in PaymentRoutes.
 */

/**
 * The balance as stored, with what follows from the rest of the state: the monthly fee of the
 * address groups, the days the money lasts, whether an autopayment exists, and a voluntary
 * blocking that covers today.
 */
internal fun balanceOf(customer: Customer): ObjectNode {
    val balance = customer.obj("balance").deepCopy()
    val fee = addressGroups(customer).sumOf { it["monthlyFee"].asDouble() }
    val money = balance["balance"].asDouble() - (balance["blockThreshold"]?.asDouble() ?: 0.0)
    balance.put("monthlyFee", fee)
    // Without a fee, money above the threshold lasts longer than any forecast.
    balance.put("enoughFor", if (fee > 0) maxOf(0, (money * 30 / fee).toInt()) else if (money > 0) Int.MAX_VALUE else 0)
    balance.put("hasAutopayment", customer.list("autopayments").size() > 0)
    activeVoluntaryBlocking(customer)?.let {
        balance.putObject("blocking")
            .put("typeId", USER_BLOCK)
            .put("from", "${it["from"].asText()}T00:00:00+07:00")
            .put("to", "${it["to"].asText()}T23:59:59+07:00")
    }
    balance.putArray("asyncOperations")
    return balance
}

internal val accountRoutes = listOf(
    get("user/v2/account") { json(it.customer.state["account"]) },
    get("user/v2/accounts/getAccount") { json(it.customer.state["account"]) },
    get("user/v2/accounts/getBalance") { json(balanceOf(it.customer)) },
    get("user/v2/messages") { json(it.customer.list("messages")) },
    get("sparta/alerts/emergency") { json(it.customer.state["emergency"]) },

    // The customer asks to be told when the emergency is over; without one there is nothing to ask.
    post("sparta/alerts/emergency/notify") { call ->
        if (call.customer.obj("emergency").path("title").asText().isEmpty()) {
            status(404)
        } else {
            call.customer.obj("emergency").put("notify", true)
            status(204)
        }
    },

    // The app's rating, one to five stars, kept in the order given.
    post("feedback/rating/assessment/{assessment}") { call ->
        val assessment = call.path("assessment").toIntOrNull()
        if (assessment == null || assessment !in 1..5) {
            status(400)
        } else {
            call.customer.state.withArray("ratings").add(assessment)
            status(204)
        }
    },

    // Each onboarding is shown to a customer once: the next one for this kind of launch, else 404.
    get("onboardings") { call ->
        val firstLaunch = call.query("firstLaunch").toBoolean()
        val seen = call.customer.state.withArray("onboardingsSeen")
        val next = call.backend.common["onboardings"].firstOrNull { onboarding ->
            onboarding["firstLaunch"].asBoolean() == firstLaunch && seen.none { it.asText() == onboarding["name"].asText() }
        }
        if (next == null) {
            status(404)
        } else {
            seen.add(next["name"].asText())
            json((next.deepCopy() as ObjectNode).apply { remove("firstLaunch") })
        }
    }
)

internal const val USER_BLOCK = 2
