package com.telredor.novosibirsk.utils

/**
 * How an autopayment is scheduled.
 */
enum class AutopaymentType(val value: Int) {
    DAY_OF_MONTH(1)
}
