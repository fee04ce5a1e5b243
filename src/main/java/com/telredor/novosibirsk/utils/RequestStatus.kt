/*
 * Maps request status codes to constants, and request type codes to the Russian labels shown for
 * them.
 */
package com.telredor.novosibirsk.utils

/**
 * The statuses of a customer's request (RequestStatus.id in the server's answer). A new request
 * is in processing until it is taken into work.
 */
enum class RequestStatus(val value: Long) {
    IN_PROCESSING(1),
    IN_WORK(2),
    RESOLVED(3),
    CANCELED(4)
}

/**
 * The name of a request's type (Request.type); an unknown or absent type reads as "Другое".
 */
fun issueTypeToString(type: Long?): String = when (type) {
    // Only codes 1 to 3 have their own label; null and every other code take the fallback.
    1L -> "Нет интернета"
    2L -> "Не работает телевидение"
    3L -> "Вызов мастера"
    else -> "Другое"
}
