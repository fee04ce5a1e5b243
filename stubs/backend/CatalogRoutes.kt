// Stand-in for the provider's servers: the catalog (service groups, their pages, tariffs, TV channels).
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/*
 * The catalog is common to all customers: "tariffs" by service id, "tvChannels" by tariff id,
 * "serviceGroups", and "serviceTariffs" (the pages of a group) by the group's path. A page's
 * tariff block that names a serviceId lists that service's tariffs.
 */

private fun tariffs(call: Call, serviceId: String): JsonNode =
    call.backend.common["tariffs"][serviceId] ?: JSON.createArrayNode()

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
    }
)
