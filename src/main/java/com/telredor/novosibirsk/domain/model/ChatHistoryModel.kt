/*
 * A chat's messages, in the order the list holds them.
 */
package com.telredor.novosibirsk.domain.model

data class ChatHistoryModel(val messages: List<ChatMessage>)
