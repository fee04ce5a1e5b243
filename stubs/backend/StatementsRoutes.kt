// Stand-in for the provider's servers: the customer's statements (announcements), marked read and deleted for real.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.node.ObjectNode

internal val statementsRoutes = listOf(
    get("user/v2/statements") { json(it.customer.list("statements")) },

    post("user/v2/statements/read") { call ->
        call.body["messages"].forEach { info ->
            call.customer.list("statements").filter { it["id"].asInt() == info["id"].asInt() }
                .forEach { (it as ObjectNode).put("isRead", info["read"].asBoolean()) }
        }
        status(204)
    },

    post("user/v2/statements/delete") { call ->
        val ids = call.body["messages"].map { it.asInt() }.toSet()
        val statements = call.customer.list("statements")
        for (i in statements.size() - 1 downTo 0) if (statements[i]["id"].asInt() in ids) statements.remove(i)
        status(204)
    }
)
