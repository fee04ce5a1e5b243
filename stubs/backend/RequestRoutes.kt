// Stand-in for the provider's servers: the customer's requests (tickets), their types and the free visit hours.
package com.telredor.novosibirsk.stub.backend

/*
 * A customer's "requests"; common "requestTypes" and "semaphore" (free hours by day). Later:
 * create (POST user/v2/userRequests), delete, reviewRequest and workorders go here; types before
 * the {id} routes.
 */

internal val requestRoutes = listOf(
    get("user/v2/userRequests/types") { json(it.backend.common["requestTypes"]) },
    get("user/v2/userRequests") { json(it.customer.list("requests")) },
    get("user/v2/userRequests/{id}") { call ->
        call.customer.list("requests").firstOrNull { it["id"].asText() == call.path("id") }?.let { json(it) } ?: status(404)
    },
    get("crm-api/rest/semaphore") { json(it.backend.common["semaphore"]) }
)
