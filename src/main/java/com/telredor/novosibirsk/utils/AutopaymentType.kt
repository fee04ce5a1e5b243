/*
 * Maps the kinds of autopayment schedule to the integer codes the server uses.
 */
package com.telredor.novosibirsk.utils

/**
 * How an autopayment is scheduled, as the server numbers it: on a day of the month, or when the
 * balance falls below a threshold.
 */
enum class AutopaymentType(val value: Int) {
    DAY_OF_MONTH(1),
    THRESHOLD(2)
}
