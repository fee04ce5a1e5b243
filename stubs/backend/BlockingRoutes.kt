// Stand-in for the provider's servers: voluntary blocking of the account (its settings and the customer's list).
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import java.time.LocalDate

/*
 * A customer's "voluntaryBlockings" hold {from, to, cost} with yyyy-MM-dd dates. Later: the
 * precheck, set (POST sparta/account/voluntaryBlocking) and remove (DELETE
 * user/v2/account/voluntaryBlocking) routes change that list.
 */

internal fun activeVoluntaryBlocking(customer: Customer): JsonNode? {
    val today = StandInBackend.today()
    return customer.list("voluntaryBlockings").firstOrNull {
        !today.isBefore(LocalDate.parse(it["from"].asText())) && !today.isAfter(LocalDate.parse(it["to"].asText()))
    }
}

internal val blockingRoutes = listOf(
    get("sparta/account/voluntaryBlocking/settings") { json(it.backend.common["voluntaryBlockingSettings"]) },
    get("sparta/account/voluntaryBlocking") { json(mapOf("list" to it.customer.list("voluntaryBlockings"))) }
)
