// Stand-in for the provider's servers: the OAuth2 token endpoint, password recovery by SMS and the version check.
package com.telredor.novosibirsk.stub.backend

import okhttp3.mockwebserver.MockResponse
import java.util.UUID
import kotlin.random.Random

/** A password recovery started for a phone; [checked] once its SMS code came back. */
internal class Verification(val phone: String, val code: String, var checked: Boolean = false)

/**
 * Mints random access and refresh tokens and maps both to the customer in the backend's tables.
 * Nothing here removes the customer's earlier tokens.
 */
private fun tokensFor(call: Call, customer: Customer): MockResponse {
    val access = UUID.randomUUID().toString()
    val refresh = UUID.randomUUID().toString()
    call.backend.accessTokens[access] = customer
    call.backend.refreshTokens[refresh] = customer
    return json(
        mapOf(
            "access_token" to access,
            "refresh_token" to refresh,
            "token_type" to "bearer",
            "expires_in" to 3600
        )
    )
}

private fun invalidGrant(description: String) =
    json(mapOf("error" to "invalid_grant", "error_description" to description), 400)

/**
 * Phones are compared with samePhone rather than plain equality. One phone can belong to several
 * customers, so this gives a list.
 */
private fun customersWithPhone(call: Call, phone: String) =
    call.backend.customers.filter { StandInBackend.samePhone(it.mobilePhone, phone) }

internal val authRoutes = listOf(
    post("oauth/token", open = true) { call ->
        val form = call.form
        // The password grant needs both login and password to match exactly. The refresh grant
        // removes the presented token before minting new ones, so reusing an old refresh token
        // gives invalid_grant.
        when (form["grant_type"]) {
            "password" -> call.backend.customers
                .firstOrNull { it.login == form["username"] && it.password == form["password"] }
                ?.let { tokensFor(call, it) }
                ?: invalidGrant("Wrong login or password")
            // The old refresh token stops working: each refresh rotates it.
            "refresh_token" -> call.backend.refreshTokens.remove(form["refresh_token"])
                ?.let { tokensFor(call, it) }
                ?: invalidGrant("Unknown refresh token")
            else -> invalidGrant("Unsupported grant type")
        }
    },

    get("user/v2/credentials/verificationCode", open = true) { call ->
        val phone = call.query("phone").orEmpty()
        // A phone that no customer has is answered with 404, and no verification is started.
        if (customersWithPhone(call, phone).isEmpty()) {
            status(404)
        } else {
            val token = UUID.randomUUID().toString()
            // The upper bound is exclusive, so the code always has four digits, from 1000 to 9999.
            val code = Random.nextInt(1000, 10000).toString()
            // The random token keys the verification. The code travels only by SMS, and the
            // response carries only the token.
            call.backend.verifications[token] = Verification(phone, code)
            call.backend.sendSms(phone, code)
            json(mapOf("token" to token))
        }
    },

    get("user/v2/credentials/verificationCode/check", open = true) { call ->
        val verification = call.backend.verifications[call.query("token")]
        // A wrong code leaves the verification stored and unchecked, so the same token can be
        // tried again.
        if (verification == null || verification.code != call.query("code")) {
            status(400)
        } else {
            verification.checked = true
            // Lists the contract ids of every customer with this phone, so the next step can pick
            // one of them with contractIdent.
            json(
                mapOf(
                    "phoneNumber" to verification.phone,
                    "contractIds" to customersWithPhone(call, verification.phone).map { it.contractId }
                )
            )
        }
    },

    // The new password goes to the phone by SMS; the token serves once.
    post("user/v2/credentials/password", open = true) { call ->
        val token = call.query("token")
        // Only a verification whose code was confirmed counts. An unknown or unconfirmed token
        // gives a null phone and so a 400.
        val phone = call.backend.verifications[token]?.takeIf { it.checked }?.phone
        // contractIdent is matched against the contract id as text.
        val customer = phone?.let { p ->
            customersWithPhone(call, p).firstOrNull { it.contractId.toString() == call.query("contractIdent") }
        }
        if (customer == null) {
            status(400)
        } else {
            // The token is removed only on success. A request with a wrong contractIdent leaves it
            // usable.
            call.backend.verifications.remove(token)
            // The UUID's 32 hex digits lose their hyphens and the first 10 are kept, so the
            // password is 10 hex characters.
            customer.password = UUID.randomUUID().toString().filter { it.isLetterOrDigit() }.take(10)
            // The SMS goes to the customer's stored mobilePhone, not to the phone string given at
            // the start.
            call.backend.sendSms(customer.mobilePhone, customer.password)
            status(204)
        }
    },

    get("user/v2/app/versionCheck", open = true) { call ->
        json(mapOf("deprecated" to call.backend.versionDeprecated, "notSupported" to call.backend.versionNotSupported))
    }
)
