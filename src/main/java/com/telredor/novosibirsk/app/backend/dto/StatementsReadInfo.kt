package com.telredor.novosibirsk.app.backend.dto

/**
 * Tells the server which statements were read (or unread again).
 */
data class StatementsReadInfo(val messages: List<MessageInfo>) {
    data class MessageInfo(val id: Int, private val read: Boolean) {
        fun isRead(): Boolean = read
    }
}
