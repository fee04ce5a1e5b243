/*
 * Maps the server's numeric assertion type codes to warning and error constants.
 */
package com.telredor.novosibirsk.utils

/**
 * The kind of an assertion from checkSubscriptionCreation (Assertion.typeId): a warning lets the
 * order go on, an error stops it.
 */
enum class SubscriptionAssertionType(val value: Int) {
    WARNING(1),
    ERROR(2)
}
