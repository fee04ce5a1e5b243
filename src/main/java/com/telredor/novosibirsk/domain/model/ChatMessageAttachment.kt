package com.telredor.novosibirsk.domain.model

/**
 * A file sent in the chat; isImage decides whether it is shown as a picture.
 */
data class ChatMessageAttachment(val isImage: Boolean, val url: String)
