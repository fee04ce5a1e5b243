// Stand-in for the provider's servers: the route table's parts (routes, one call, JSON answers).
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.net.URLDecoder

internal val JSON = ObjectMapper()

/**
 * One route: a method and a path under /api/ whose {name} parts match one path segment each.
 * An open route needs no Bearer token; any other answers 401 without a known one.
 */
internal class Route(
    val method: String,
    pattern: String,
    val open: Boolean,
    val handle: (Call) -> MockResponse
) {
    private val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    private val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)"))

    fun match(path: String): Map<String, String>? =
        regex.matchEntire(path)?.let { names.zip(it.groupValues.drop(1)).toMap() }
}

internal fun get(pattern: String, open: Boolean = false, handle: (Call) -> MockResponse) =
    Route("GET", pattern, open, handle)

internal fun post(pattern: String, open: Boolean = false, handle: (Call) -> MockResponse) =
    Route("POST", pattern, open, handle)

internal fun delete(pattern: String, open: Boolean = false, handle: (Call) -> MockResponse) =
    Route("DELETE", pattern, open, handle)

/** One request as a handler sees it: the backend, path parts, query, body and the signed-in customer. */
internal class Call(
    val backend: StandInBackend,
    val request: RecordedRequest,
    private val url: HttpUrl,
    private val parts: Map<String, String>,
    private val signedIn: Customer?
) {
    val customer: Customer get() = signedIn!!

    fun path(name: String): String = parts.getValue(name)

    fun query(name: String): String? = url.queryParameter(name)

    fun queries(name: String): List<String?> = url.queryParameterValues(name)

    val body: JsonNode by lazy { JSON.readTree(request.body.readUtf8()) }

    /** The form-encoded body (the token endpoint's). */
    val form: Map<String, String> by lazy {
        request.body.readUtf8().split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }
}

internal fun json(value: Any?, code: Int = 200): MockResponse = MockResponse()
    .setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(JSON.writeValueAsString(value))

internal fun status(code: Int): MockResponse = MockResponse().setResponseCode(code)
