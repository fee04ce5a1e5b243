// Stand-in for the provider's servers (account API, OAuth2 token endpoint, statements, onboardings and their images, the card payment page, MindBox and Azure's push registration) on 127.0.0.1:8089.
package com.telredor.novosibirsk.stub.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.net.URLConnection
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * The route groups, one file per area.
 * Within the table the first match wins, so a fixed path goes before a {name} path it overlaps.
 */
private val routeGroups = listOf(
    authRoutes,
    accountRoutes,
    blockingRoutes,
    paymentRoutes,
    subscriptionRoutes,
    catalogRoutes,
    requestRoutes,
    pushRoutes,
    statementsRoutes
)

/**
 * The provider's servers in-process: `StandInBackend().also { it.start() }` before a test and
 * `shutdown()` after. Each start reads the state afresh from [seedFile] (by default
 * stubs/backend/seed.json under the working directory, the project root when Maven runs); the
 * seed's dates are moved by the days between its "seededOn" and today, so it is always current.
 */
class StandInBackend(private val seedFile: File = File("stubs/backend/seed.json")) {

    /** The version check answers deprecated / notSupported as these say. */
    @Volatile var versionDeprecated = false
    @Volatile var versionNotSupported = false

    /** The card payment page approves each order (true) or refuses it (false, the default). */
    @Volatile var cardPaymentApproved = false

    /** What POST user/v2/payments (Google Pay) answers: 201 paid, 202 the 3-D Secure page first, else refused with this code. */
    @Volatile var googlePayCode = 409

    /** The seeded customers, with their current state. */
    lateinit var customers: List<Customer>
        private set

    val individual: Customer get() = customers.first { !it.isCompany }
    val company: Customer get() = customers.first { it.isCompany }

    /** What all customers share: catalog, request types, onboardings, blocking settings, semaphore. */
    internal lateinit var common: ObjectNode

    internal val accessTokens = mutableMapOf<String, Customer>()
    internal val refreshTokens = mutableMapOf<String, Customer>()
    internal val verifications = mutableMapOf<String, Verification>()
    private val sms = mutableListOf<Pair<String, String>>()

    private val routes = routeGroups.flatten()
    private var server: MockWebServer? = null

    fun start() {
        val seed = JSON.readTree(seedFile) as ObjectNode
        shiftDates(seed, ChronoUnit.DAYS.between(LocalDate.parse(seed["seededOn"].asText()), today()))
        synchronized(this) {
            common = seed["common"] as ObjectNode
            customers = seed["customers"].map { Customer(it as ObjectNode) }
            accessTokens.clear()
            refreshTokens.clear()
            verifications.clear()
            sms.clear()
        }
        server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = this@StandInBackend.dispatch(request)
            }
            start(InetAddress.getByName("127.0.0.1"), PORT)
        }
    }

    fun shutdown() {
        server?.shutdown()
        server = null
    }

    /** The last text "sent by SMS" to this phone (a verification code or a new password). */
    @Synchronized
    fun lastSmsTo(phone: String): String? = sms.lastOrNull { samePhone(it.first, phone) }?.second

    internal fun sendSms(phone: String, text: String) {
        sms += phone to text
    }

    @Synchronized
    private fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return status(400)
        if (url.encodedPath.startsWith("/static/")) return staticFile(url.encodedPath.removePrefix("/static/"))
        if (!url.encodedPath.startsWith("/api/")) return status(404)
        val path = url.encodedPath.removePrefix("/api/")
        for (route in routes) {
            if (route.method != request.method) continue
            val parts = route.match(path) ?: continue
            val customer = accessTokens[request.getHeader("Authorization")?.removePrefix("Bearer ")]
            if (!route.open && customer == null) return status(401)
            return route.handle(Call(this, request, url, parts, customer))
        }
        return status(404)
    }

    /** The files in the static folder beside the seed (the onboarding slides' images), open to all. */
    private fun staticFile(path: String): MockResponse {
        val file = File(seedFile.absoluteFile.parentFile, "static/$path")
        if (!file.isFile) return status(404)
        return MockResponse()
            .setHeader("Content-Type", URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
            .setBody(Buffer().write(file.readBytes()))
    }

    companion object {
        const val PORT = 8089
        internal val ZONE: ZoneId = ZoneId.of("Asia/Novosibirsk")
        internal val MOMENT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")

        internal fun today(): LocalDate = LocalDate.now(ZONE)

        /** Phones compare by their last ten digits, so 7..., 8... and +7... are one number. */
        internal fun samePhone(a: String, b: String) =
            a.filter { it.isDigit() }.takeLast(10) == b.filter { it.isDigit() }.takeLast(10)

        private val DAY = Regex("\\d{4}-\\d{2}-\\d{2}")
        private val DAY_AND_TIME = Regex("\\d{4}-\\d{2}-\\d{2}T.+")

        private fun shiftDates(node: JsonNode, days: Long) {
            fun shifted(text: String): String? = when {
                DAY.matches(text) -> LocalDate.parse(text).plusDays(days).toString()
                DAY_AND_TIME.matches(text) -> OffsetDateTime.parse(text).plusDays(days).format(MOMENT)
                else -> null
            }
            when (node) {
                is ObjectNode -> node.fields().asSequence().toList().forEach { (name, child) ->
                    if (child.isTextual) shifted(child.asText())?.let { node.put(name, it) } else shiftDates(child, days)
                }
                is ArrayNode -> for (i in 0 until node.size()) {
                    val child = node[i]
                    if (child.isTextual) shifted(child.asText())?.let { node.set(i, node.textNode(it)) } else shiftDates(child, days)
                }
            }
        }
    }
}

/**
 * One customer: login (the contract number as text), password, mobile phone and the account-API
 * data, kept as the JSON the seed gives and the routes change.
 */
class Customer internal constructor(internal val state: ObjectNode) {
    val login: String get() = state["login"].asText()

    var password: String
        get() = state["password"].asText()
        internal set(value) {
            state.put("password", value)
        }

    val isCompany: Boolean get() = state["account"]["isCompany"].asBoolean()

    val mobilePhone: String
        get() = state["account"]["phones"].first { it["type"].asText() == "Mobile" }["phoneNumber"].asText()

    internal val contractId: Long get() = state["account"]["contractId"].asLong()

    internal fun list(name: String): ArrayNode = state[name] as ArrayNode

    internal fun obj(name: String): ObjectNode = state[name] as ObjectNode
}
