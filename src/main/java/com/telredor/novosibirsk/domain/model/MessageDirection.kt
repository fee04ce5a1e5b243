/*
 * Whether a chat message was sent, received, or neither is known.
 */
package com.telredor.novosibirsk.domain.model

enum class MessageDirection {
    SENT,
    RECEIVED,
    UNKNOWN
}
