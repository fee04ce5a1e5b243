// Stand-in for the provider's servers: the customer's requests (tickets), their types and the free visit hours.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.OffsetDateTime

/*
 * A customer's "requests"; common "requestTypes" and "semaphore" (free hours by day). A new
 * request (it must describe the problem) is in processing (status 1) and has no issue key yet;
 * cancelling one sets status 4; a review goes into the request. Types and reviewRequest go
 * before the {id} routes.
 */

private fun findRequest(call: Call, id: String?): ObjectNode? =
    call.customer.list("requests").firstOrNull { it["id"].asText() == id } as ObjectNode?

private fun setStatus(request: ObjectNode, id: Int, title: String) {
    request.putObject("status").put("id", id).put("title", title)
}

/**
 * The request as served, with the day it is to be resolved by (also as dd.MM.yyyy): the day it was
 * resolved, else the visit's desired time, else the day it was made.
 */
private fun served(request: JsonNode): ObjectNode {
    val date = listOf("resolvingDate", "desiredTime", "createdDate").map { request.path(it) }.first { it.isTextual }
    return (request.deepCopy() as ObjectNode).put("resolvingDate", date.asText()).put("resolvingDateText",
        OffsetDateTime.parse(date.asText()).atZoneSameInstant(StandInBackend.ZONE).format(DAY))
}

internal val requestRoutes = listOf(
    get("user/v2/userRequests/types") { json(it.backend.common["requestTypes"]) },
    get("user/v2/userRequests") { json(it.customer.list("requests").map(::served)) },
    post("user/v2/userRequests") { call ->
        val body = call.body
        if (body["description"]?.asText().isNullOrBlank()) return@post status(400)
        val id = call.backend.customers.flatMap { it.list("requests") }.maxOfOrNull { it["id"].asLong() }?.plus(1) ?: 1
        val request = call.customer.list("requests").addObject()
            .put("id", id)
            .put("type", body["type"]?.asLong() ?: 1)
            .put("description", body["description"].asText())
            .put("createdDate", OffsetDateTime.now(StandInBackend.ZONE).format(StandInBackend.MOMENT))
        request.set<ObjectNode>("desiredTime", body["desiredTime"])
        request.set<ObjectNode>("subscriptionId", body["subscriptionId"])
        setStatus(request, 1, "Новая")
        status(201)
    },
    post("user/v2/userRequests/reviewRequest") { call ->
        val request = findRequest(call, call.body["requestId"]?.asText()) ?: return@post status(404)
        request.set<ObjectNode>("review", call.body)
        status(204)
    },
    get("user/v2/userRequests/{id}") { call -> findRequest(call, call.path("id"))?.let { json(served(it)) } ?: status(404) },
    delete("user/v2/userRequests/{id}") { call ->
        val request = findRequest(call, call.path("id")) ?: return@delete status(404)
        setStatus(request, 4, "Отменена")
        status(204)
    },
    get("crm-api/rest/semaphore") { json(it.backend.common["semaphore"]) }
)
