// Stand-in for MindBox and Azure's notification hub (push registration): installations, their hub registrations, operations and push clicks, kept for real.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.UUID

/** The keys the two services take in Authorization: the app's configured placeholders. */
private const val MINDBOX_SECRET_KEY = "YOUR_MINDBOX_SECRET_KEY"
private const val AZURE_SAS_TOKEN = "YOUR_AZURE_SAS_TOKEN"

/**
 * The devices MindBox installed: installationId, endpointId and hubName; the hub adds pushChannel
 * (the Firebase token) and platform, operations add subscriptions, customer (the login of an
 * authorized customer) and their names under operations.
 */
val StandInBackend.pushInstallations: ArrayNode get() = common.withArray("pushInstallations")

/** The pushes tapped, as MindBox took them: messageUniqueKey and buttonUniqueKey. */
val StandInBackend.pushClicks: ArrayNode get() = common.withArray("pushClicks")

private fun installation(call: Call, id: String?): ObjectNode? =
    call.backend.pushInstallations.firstOrNull { it["installationId"].asText() == id } as ObjectNode?

internal val pushRoutes = listOf(
    post("mindbox/installations", open = true) { call ->
        val id = UUID.randomUUID().toString()
        val hubName = "hub-${call.query("endpointId")}"
        call.backend.pushInstallations.addObject()
            .put("installationId", id)
            .put("endpointId", call.query("endpointId"))
            .put("hubName", hubName)
        val hub = call.request.requestUrl!!.resolve("/api/azure/$hubName")
        json(mapOf("installationId" to id, "hubName" to hubName, "connectionString" to "Endpoint=$hub"))
    },

    post("mindbox/push-clicks", open = true) { call ->
        call.backend.pushClicks.add(call.body["pushKeysData"])
        status(204)
    },

    post("mindbox/operations", open = true) { call ->
        if (call.request.getHeader("Authorization") != MINDBOX_SECRET_KEY) return@post status(401)
        val installation = installation(call, call.query("deviceUUID")) ?: return@post status(404)
        val customer = call.body["customer"]
        customer["subscriptions"]?.let { installation.set<JsonNode>("subscriptions", it) }
        customer["ids"]?.get("clientIdentificator")?.let { installation.put("customer", it.asText()) }
        installation.withArray("operations").add(call.query("operation"))
        status(204)
    },

    Route("PUT", "azure/{hubName}/installations/{installationId}", true) { call ->
        if (call.request.getHeader("Authorization") != AZURE_SAS_TOKEN) return@Route status(401)
        // An unknown installation gives 404 here, unlike Azure Notification Hubs, where a PUT
        // creates the installation or overwrites it whole; here only two fields change.
        val installation = installation(call, call.path("installationId"))
            ?.takeIf { it["hubName"].asText() == call.path("hubName") } ?: return@Route status(404)
        installation.put("pushChannel", call.body["pushChannel"].asText()).put("platform", call.body["Platform"].asText())
        status(204)
    }
)
