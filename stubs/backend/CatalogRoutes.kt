// Stand-in for the provider's servers: the catalog (service groups, their pages, tariffs, TV channels) and ordering a tariff from it.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.OffsetDateTime

/*
 * The catalog is common to all customers: "tariffs" by service id, "tvChannels" by tariff id,
 * "serviceGroups", and "serviceTariffs" (the pages of a group) by the group's path. A page's
 * tariff block that names a serviceId lists that service's tariffs, each with its TV channels.
 *
 * An order (SubscriptionRequest) names the service and tariff, and where it goes: under the
 * customer's subscription parentSubscriptionId, or else at the customer's address whose KLADR
 * code is connectAddress (or whose text is descriptionAddress). The check answers an error for
 * missing data, a tariff the catalog lacks, an address not the customer's, or the same tariff
 * already there; a warning for another tariff of the service there. A created subscription joins
 * the customer's "subscriptions" with its own fee, under its parent or in its address group.
 */

private fun tariffs(call: Call, serviceId: String): JsonNode =
    (call.backend.common["tariffs"][serviceId]?.deepCopy<JsonNode>() ?: JSON.createArrayNode()).onEach { tariff ->
        call.backend.common["tvChannels"][tariff["tariffId"].asText()]?.let { (tariff as ObjectNode).set<JsonNode>("tvChannels", it) }
    }

private const val WARNING = 1
private const val ERROR = 2

/** Where an order goes and what it is, with what the check found against it. */
private class Order(call: Call) {
    val request = call.body
    val customer = call.customer
    val serviceId: String? = request.path("serviceId").takeIf { it.isNumber }?.asText()
    val tariffId: Long? = request.path("tariffIds").firstOrNull()?.asLong()
    val tariff: JsonNode? = serviceId?.let { id -> tariffs(call, id).firstOrNull { it["tariffId"].asLong() == tariffId } }
    val parent: JsonNode? = request.path("parentSubscriptionId").takeIf { it.isNumber }?.let { id ->
        customer.list("subscriptions").firstOrNull { it["subscriptionId"].asLong() == id.asLong() }
    }
    val address: JsonNode? = parent?.get("address") ?: customer.list("subscriptions").firstOrNull {
        it["address"]["kladr"].asText() == request.path("connectAddress").asText() ||
            addressText(it) == request.path("descriptionAddress").asText()
    }?.get("address")

    val assertions = mutableListOf<Map<String, Any>>()

    private fun assert(typeId: Int, text: String) {
        assertions += mapOf("id" to assertions.size + 1, "text" to text, "typeId" to typeId)
    }

    init {
        val there = customer.list("subscriptions").filter { it["address"] == address && it["serviceId"].asText() == serviceId }
        val same = there.firstOrNull { it["tariff"]?.get("tariffId")?.asLong() == tariffId }
        when {
            serviceId == null || tariffId == null || request.path("phoneNumber").asText().isEmpty() ->
                assert(ERROR, "Не хватает данных для заказа: услуги, тарифа или телефона")
            tariff == null -> assert(ERROR, "Тариф недоступен для заказа")
            request.path("parentSubscriptionId").isNumber && parent == null -> assert(ERROR, "Подключение, к которому заказан тариф, не найдено")
            address == null -> assert(ERROR, "Адрес не найден среди ваших адресов")
            same != null -> assert(ERROR, "Тариф «${tariff["title"].asText()}» уже подключён по этому адресу")
            there.isNotEmpty() -> assert(WARNING, "По этому адресу уже подключён тариф «${there.first()["tariff"]["title"].asText()}». " +
                "Новый тариф подключится дополнительно")
        }
    }

    val isPossible: Boolean get() = assertions.none { it["typeId"] == ERROR }
}

/** A service's name as the customer's subscriptions of it have it, else its catalog group's. */
private fun serviceName(call: Call, serviceId: String): String? =
    call.customer.list("subscriptions").firstOrNull { it["serviceId"].asText() == serviceId }?.get("serviceName")?.asText()
        ?: call.backend.common["serviceGroups"].firstOrNull { group -> group["services"].any { it.asText() == serviceId } }?.get("title")?.asText()

/** Adds the ordered subscription; one ordered to an existing subscription is active at once. */
private fun subscribe(call: Call, order: Order): ObjectNode {
    val subscriptions = call.customer.list("subscriptions")
    val id = subscriptions.maxOf { it["subscriptionId"].asLong() } + 1
    val tariff = order.tariff!!
    val fee = tariff["monthlyFee"]?.asDouble() ?: 0.0
    val now = OffsetDateTime.now(StandInBackend.ZONE).format(StandInBackend.MOMENT)
    val name = serviceName(call, order.serviceId!!)
    val record = subscriptions.addObject()
        .put("hash", order.parent?.get("hash")?.asText() ?: "n$id")
        .put("subscriptionId", id)
        .put("serviceId", order.serviceId.toInt())
        .put("serviceName", name)
        .put("description", tariff["title"].asText())
        .put("monthlyFee", fee)
        .put("tariffTitle", tariff["title"].asText())
        .put("name", name)
        .put("phoneNumber", order.request["phoneNumber"].asText())
        .put("createdAt", now)
        .put("state", if (order.parent != null) "active" else "ordered")
        .put("hasSummer", false)
        .put("isInstallment", false)
    record.set<JsonNode>("address", order.address)
    record.putObject("tariff").put("tariffId", tariff["tariffId"].asLong()).put("title", tariff["title"].asText())
        .put("serviceId", order.serviceId.toInt()).put("monthlyFee", fee)
    order.parent?.let { parent ->
        record.put("parentSubscriptionId", parent["subscriptionId"].asLong()).set<JsonNode>("ip", parent["ip"])
        record.put("activatedAt", now)
    }
    return record
}

internal val catalogRoutes = listOf(
    get("sparta/services/groups") { json(it.backend.common["serviceGroups"]) },

    get("sparta/services/groups/{path}") { call ->
        val pages = call.backend.common["serviceTariffs"][call.path("path")]
        if (pages == null) {
            status(404)
        } else {
            json(pages.map { page ->
                (page.deepCopy() as ObjectNode).apply {
                    get("tariffs")?.forEach { block ->
                        block["serviceId"]?.let { (block as ObjectNode).set<JsonNode>("list", tariffs(call, it.asText())) }
                    }
                }
            })
        }
    },

    // Video on demand is ordered to one of the customer's internet subscriptions.
    get("sparta/services/528/tariffs") { call ->
        json(subscriptionsForOrder(call.customer, listOf(0, 20), tariffs(call, "528")))
    },

    get("sparta/services/{id}/tariffs") { call -> json(tariffs(call, call.path("id"))) },

    get("sparta/tariffs/{id}/channels") { call ->
        json(call.backend.common["tvChannels"][call.path("id")] ?: JSON.createArrayNode())
    },

    post("user/v2/subscriptions/checkSubscriptionCreation") { call -> json(mapOf("assertions" to Order(call).assertions)) },

    // 201 with the new subscription; 409 with the errors when the check finds any.
    post("user/v2/subscriptions/createSubscription") { call ->
        val order = Order(call)
        if (order.isPossible) json(subscribe(call, order), 201) else json(mapOf("assertions" to order.assertions), 409)
    }
)
