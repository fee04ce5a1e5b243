/*
 * Turns a chat SDK history into a ChatHistoryModel by mapping each message, in order, to a
 * ChatMessage. Text messages carry their content as text, while file messages carry their file
 * name as text plus an attachment. The direction of every message is set from the class of its
 * creator.
 */
package com.telredor.novosibirsk.domain.mapper

import com.telredor.novosibirsk.domain.model.ChatHistoryModel
import com.telredor.novosibirsk.domain.model.ChatMessage
import com.telredor.novosibirsk.domain.model.ChatMessageAttachment
import com.telredor.novosibirsk.domain.model.MessageDirection
import ru.livetex.sdk.entity.FileMessage
import ru.livetex.sdk.entity.GenericMessage
import ru.livetex.sdk.entity.HistoryEntity
import ru.livetex.sdk.entity.TextMessage
import ru.livetex.sdk.entity.Visitor

class ChatHistoryMapper {

    fun map(items: HistoryEntity) = ChatHistoryModel(
            messages = items.messages.map { map(it) }
    )

    /**
     * Any message that is neither a TextMessage nor a FileMessage throws IllegalArgumentException.
     * This stops the mapping of the whole history instead of skipping that one message.
     */
    private fun map(input: GenericMessage): ChatMessage = when (input) {
        is TextMessage -> ChatMessage(
                id = input.id,
                text = input.content,
                created = input.createdAt,
                direction = resolveDirection(input)
        )
        is FileMessage -> ChatMessage(
                id = input.id,
                text = input.name,
                created = input.createdAt,
                direction = resolveDirection(input),
                attachment = resolveAttachmentType(input)
        )
        else -> throw IllegalArgumentException("unknown message type")
    }

    // If creator class is visitor - it sent by user
    private fun resolveDirection(message: GenericMessage) = if (message.creator is Visitor) {
        MessageDirection.SENT
    } else {
        MessageDirection.RECEIVED
    }

    private fun resolveAttachmentType(message: FileMessage): ChatMessageAttachment = message.url.let {
        if (it.isNotEmpty() && (it.startsWith("//") || it.startsWith("http")) &&(it.endsWith("jpg") || it.endsWith("png"))) {
            ChatMessageAttachment(
                    isImage = true,
                    url = it
            )
        } else {
            ChatMessageAttachment(
                    isImage = false,
                    url = it
            )
        }
    }
}
