package com.telredor.novosibirsk.domain.param

import java.util.Date

/**
 * A request the user creates from the help screen for a subscription, at the time they choose.
 * Such requests are all of one type.
 */
data class RequestParam(
        val subscriptionId: Long,
        val desiredTime: Date,
        val description: String,
        val type: Long = 1
)
