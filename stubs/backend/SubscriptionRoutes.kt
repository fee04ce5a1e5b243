// Stand-in for the provider's servers: a customer's subscriptions (address groups, hash groups, ordering, autotherapy).
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/*
 * A customer's "subscriptions" are one list of records, each with its address object and its hash.
 * A record without parentSubscriptionId shows in its address group; a hash names a record and
 * those under it (payForAService, in PaymentRoutes, pays an installment's "subsPrice").
 *
 * Unsubscribing takes the record and those under it off the list. It is refused (409, with the
 * reason under code 204) for a record under a package, which goes only with its package, and while
 * an installment among them is not paid off. Equipment on test (an installment's "isTest") starts
 * being paid for with state 962.
 */

internal fun addressText(record: JsonNode) = "${record["address"]["city"].asText()}, ${record["address"]["street"].asText()}"

/** As Subming: the record without its address object. */
private fun subming(record: JsonNode) = (record.deepCopy() as ObjectNode).apply { remove("address") }

/** As Subscription: the address as one line of text. */
private fun subscription(record: JsonNode) = (record.deepCopy() as ObjectNode).put("address", addressText(record))

internal fun addressGroups(customer: Customer): List<ObjectNode> =
    customer.list("subscriptions").filter { it["parentSubscriptionId"] == null }
        .groupBy { it["address"] }
        .map { (address, records) ->
            JSON.createObjectNode().apply {
                set<JsonNode>("address", address)
                set<JsonNode>("subscriptions", JSON.valueToTree(records.map(::subming)))
                put("monthlyFee", records.sumOf { it["monthlyFee"]?.asDouble() ?: 0.0 })
            }
        }

/** Subscriptions for ordering a service to: the customer's ones of these service ids. */
internal fun subscriptionsForOrder(customer: Customer, serviceIds: List<Int>, tariffList: JsonNode?) =
    customer.list("subscriptions").filter { it["serviceId"].asInt() in serviceIds }.map {
        mapOf(
            "description" to addressText(it),
            "ipAddress" to it["ip"]?.asText(),
            "subscriptionId" to it["subscriptionId"].asInt(),
            "tariffName" to it["tariff"]?.get("title")?.asText(),
            "tariffList" to tariffList
        )
    }

private fun record(call: Call, id: String?) =
    call.customer.list("subscriptions").firstOrNull { it["subscriptionId"].asText() == id }

private const val STATE_BEGIN_PAYMENT = 962

/** Why the record may not be unsubscribed, or null when it may. */
private fun refusal(call: Call, record: JsonNode, under: List<JsonNode>): String? {
    val parent = record["parentSubscriptionId"]?.let { record(call, it.asText()) }
    val unpaid = (listOf(record) + under).firstOrNull { (it["subsPrice"]?.get("costRest")?.asDouble() ?: 0.0) > 0.0 }
    return when {
        parent != null && parent["serviceId"].asInt() == 0 ->
            "«${record["serviceName"].asText()}» входит в пакет «${parent["description"].asText()}» и отключается только вместе с ним"
        unpaid != null -> "Рассрочка «${unpaid["description"].asText()}» не выплачена: осталось ${unpaid["subsPrice"]["costRest"].decimalValue().stripTrailingZeros().toPlainString()} ₽"
        else -> null
    }
}

internal val subscriptionRoutes = listOf(
    get("user/v2/subscriptions/getAddressGroupedSubscriptions") { json(addressGroups(it.customer)) },

    get("user/v2/subscriptions/getHashGroupedSubscriptions") { call ->
        val records = call.customer.list("subscriptions").filter { it["hash"].asText() == call.query("hash") }
        val parent = records.firstOrNull { it["parentSubscriptionId"] == null }
        if (parent == null) {
            status(404)
        } else {
            val serviceId = parent["serviceId"].asText()
            val tariffId = parent["tariff"]?.get("tariffId")?.asLong()
            json(
                mapOf(
                    "hash" to parent["hash"],
                    "ip" to parent["ip"],
                    "address" to addressText(parent),
                    "phoneNumber" to call.customer.mobilePhone,
                    "serviceName" to parent["serviceName"],
                    "parentSubscriptionId" to parent["subscriptionId"],
                    "subscriptions" to records.map(::subscription),
                    "tariffsForChange" to (call.backend.common["tariffs"][serviceId] ?: emptyList<JsonNode>())
                        .filter { it["tariffId"].asLong() != tariffId },
                    "blocking" to parent["blocking"],
                    "asyncOperations" to emptyList<String>(),
                    "hasSummer" to (parent["hasSummer"]?.asBoolean() ?: false)
                )
            )
        }
    },

    get("user/v2/subscriptions/getSubscriptionsForOrder") { call ->
        json(subscriptionsForOrder(call.customer, call.queries("serviceIds").mapNotNull { it?.toIntOrNull() }, null))
    },

    get("user/v2/subscriptions/getAdressesForOrder") { call ->
        json(call.customer.list("subscriptions").map { it["address"] }.distinct().map {
            mapOf("kladrAddress" to it["kladr"], "userReadableAddress" to "${it["city"].asText()}, ${it["street"].asText()}")
        })
    },

    delete("user/v2/subscriptions/deleteSubscription") { call ->
        val record = record(call, call.query("subscriptionId"))
        if (record == null) {
            status(404)
        } else {
            val subscriptions = call.customer.list("subscriptions")
            val under = subscriptions.filter { it["parentSubscriptionId"]?.asText() == record["subscriptionId"].asText() }
            val refusal = refusal(call, record, under)
            if (refusal != null) {
                json(mapOf("code" to 204, "message" to refusal), 409)
            } else {
                (subscriptions.size() - 1 downTo 0).filter { subscriptions[it] == record || subscriptions[it] in under }
                    .forEach { subscriptions.remove(it) }
                status(202)
            }
        }
    },

    post("user/v2/subscriptions/changeEquipmentState") { call ->
        val record = record(call, call.query("subscriptionId")) as? ObjectNode
        val stateId = call.query("stateId")?.toIntOrNull()
        when {
            record == null -> status(404)
            stateId == null -> status(400)
            else -> {
                record.put("equipmentStateId", stateId)
                if (stateId == STATE_BEGIN_PAYMENT) record.put("isTest", false)
                status(202)
            }
        }
    },

    get("sparta/autotherapy/session/state/{id}") { call ->
        record(call, call.path("id"))?.get("autotherapy")?.let { json(mapOf("state" to it["state"])) } ?: status(404)
    },

    get("sparta/autotherapy/v2/lastSession/{id}") { call ->
        record(call, call.path("id"))?.get("autotherapy")?.get("lastSession")?.let { json(it) } ?: status(404)
    }
)
