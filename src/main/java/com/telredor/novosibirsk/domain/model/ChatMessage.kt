/*
 * Chat message; not a data class, so equality is by identity.
 */
package com.telredor.novosibirsk.domain.model

import java.util.Date

class ChatMessage(
    val id: String,
    val text: String,
    val created: Date,
    val direction: MessageDirection,
    var attachment: ChatMessageAttachment? = null)
