package com.telredor.novosibirsk.app.backend.dto

/**
 * A period as two ISO yyyy-MM-dd date strings.
 */
data class DatePeriod(val from: String, val to: String)
