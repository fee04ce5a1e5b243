/*
 * Shows chat messages in a RecyclerView as sent or received text, image or file bubbles.
 * getItemViewType turns each message's direction and attachment into a code from 0 to 5, which
 * onCreateViewHolder and getLayout turn into a holder class and a layout, and onBindViewHolder
 * then gives the holder its message to fill in. New data enters only through
 * addMessagesOrderAware, which either prepends a batch without moving the view or appends it and
 * scrolls to the end. The holders are inner classes, so they share the adapter's context, listener
 * and Glide request manager.
 */
package com.telredor.novosibirsk.ui.chat

import android.content.Context
import android.net.Uri
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.domain.model.ChatMessage
import com.telredor.novosibirsk.domain.model.ChatMessageAttachment
import com.telredor.novosibirsk.domain.model.MessageDirection

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MessagesAdapter: RecyclerView.Adapter<MessagesAdapter.MessageHolder> {

    private val context: Context
    private val recyclerView: RecyclerView
    /**
     * Changed only by the two add methods, each of which follows the change with a matching
     * notifyItemRangeInserted so RecyclerView positions stay in step with this list.
     */
    private val messageList: MutableList<ChatMessage> = mutableListOf()
    val listener: MessageAdapterListener
    val glideRequestManager: RequestManager

    companion object {
        /**
         * Passed to Glide's override as both target width and height in pixels.
         */
        const val THUMBNAIL_SIZE = 600
    }

    constructor(context: Context,
                recyclerView: RecyclerView,
                listener: MessageAdapterListener,
                glideRequestManager: RequestManager): super() {
        this.context = context
        this.recyclerView = recyclerView
        this.listener = listener
        this.glideRequestManager = glideRequestManager
    }

    // View types: 0 sent text, 1 sent image, 2 sent file, 3 received text, 4 received image, 5 received file
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val renderedView = LayoutInflater.from(context).inflate(getLayout(viewType), parent, false)
        return when (viewType) {
            0 -> TextMessageHolder(renderedView)
            1 -> ImageMessageHolder(renderedView)
            2 -> FileMessageHolder(renderedView)
            3 -> TextMessageHolder(renderedView)
            4 -> ImageMessageHolder(renderedView)
            5 -> FileMessageHolder(renderedView)
            else -> throw IllegalArgumentException("Unknown viewType=$viewType")
        }
    }

    override fun getItemCount(): Int {
        return messageList.size
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        holder.message = messageList[position]
        holder.bind()
    }

    /**
     * Example: a SENT message whose attachment is not an image has isAttachment true and
     * isImageAttachment false, so it gets 2, the sent file layout.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messageList[position]

        val isAttachment = message.attachment != null
        // The !! is reached only when attachment is non-null, because && stops at a false
        // isAttachment.
        val isImageAttachment = isAttachment && message.attachment!!.isImage

        return when(message.direction) {
            MessageDirection.SENT -> when {
                isImageAttachment -> 1
                isAttachment -> 2
                else -> 0
            }
            MessageDirection.RECEIVED -> when {
                isImageAttachment -> 4
                isAttachment -> 5
                else -> 3
            }
            // UNKNOWN messages always use the sent text bubble, even when they carry an
            // attachment.
            MessageDirection.UNKNOWN -> 0
        }
    }

    @LayoutRes
    private fun getLayout(viewType: Int): Int {
        // Must cover the same codes as onCreateViewHolder's when, or a layout would be inflated
        // into the wrong holder type.
        return when (viewType) {
            0 -> R.layout.item_chat_sent_message
            1 -> R.layout.item_chat_sent_image
            2 -> R.layout.item_chat_sent_file
            3 -> R.layout.item_chat_received_message
            4 -> R.layout.item_chat_received_image
            5 -> R.layout.item_chat_received_file
            else -> throw IllegalArgumentException("Unknown viewType=$viewType")
        }
    }

    fun addMessagesOrderAware(newMessages: List<ChatMessage>) {
        // Returns before any notify call, so an empty batch neither changes the list nor scrolls.
        if (newMessages.isEmpty()) {
            return
        }

        if (messageList.isEmpty()) {
            addToEndWithScrolling(newMessages)
            return
        }

        // Compares the created value of the batch's last element with the current first message.
        // Example: the list starts at created 1000 and the batch ends at 900, so it is prepended;
        // if the batch ends at 1000 or later, it is appended.
        val oldestMessageTimestamp = newMessages.last().created
        val firstMessageInList = messageList.first()

        if (oldestMessageTimestamp < firstMessageInList.created) {
            addToStartWithoutScrolling(newMessages)
        } else {
            addToEndWithScrolling(newMessages)
        }
    }

    private fun addToStartWithoutScrolling(newMessages: List<ChatMessage>) {
        messageList.addAll(0, newMessages)

        // Existing items shift down by the batch size, and with no scroll call the on-screen rows
        // stay where they were.
        notifyItemRangeInserted(0, newMessages.size)
    }

    private fun addToEndWithScrolling(newMessages: List<ChatMessage>) {
        // Read before addAll so the inserted range starts at the old size; with 10 items and 3 new
        // ones this gives notifyItemRangeInserted(10, 3).
        val offset = messageList.size
        messageList.addAll(newMessages)

        notifyItemRangeInserted(offset, newMessages.size)

        // The 100 ms delay lets the insertion be laid out first, and lastIndex is read when the
        // runnable runs, not when it is posted.
        recyclerView.postDelayed({ recyclerView.smoothScrollToPosition(messageList.lastIndex) }, 100)
    }

    fun getFirstMessage(): ChatMessage? {
        // Returns null when the list is empty.
        return messageList.firstOrNull()
    }

    open inner class MessageHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        var message: ChatMessage? = null

        private val textMessageDate: TextView = itemView.findViewById(R.id.text_message_date)
        private val textMessageTime: TextView = itemView.findViewById(R.id.text_message_time)

        init {
            // Every holder hides the date text when it is created, and nothing here shows it
            // again.
            textMessageDate.visibility = View.GONE
        }

        open fun bind() {
            message?.let {
                // getTimeFormat follows the device's 12 or 24 hour setting.
                textMessageTime.text = DateFormat.getTimeFormat(context).format(it.created)
            }
        }
    }

    inner class TextMessageHolder(itemView: View): MessageHolder(itemView) {
        private val textMessageBody: TextView = itemView.findViewById(R.id.text_message_body)

        override fun bind() {
            super.bind()

            message?.let {
                textMessageBody.text = it.text
            }
        }
    }

    inner class ImageMessageHolder(itemView: View): MessageHolder(itemView) {
        private val attachedImageView: ImageView = itemView.findViewById(R.id.attached_image)

        override fun bind() {
            super.bind()

            message?.let { message ->
                message.attachment?.let { attachedFile ->
                    val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, itemView.context.resources.displayMetrics)
                    glideRequestManager
                        .load(attachedFile.url)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transform(RoundedCornersTransformation(cornerRadius.toInt(), 0))
                        .override(THUMBNAIL_SIZE)
                        .into(attachedImageView)
                    // Set again on every bind, so a recycled view opens the image of the message
                    // it currently shows.
                    attachedImageView.setOnClickListener {
                        listener.viewImage(Uri.parse(attachedFile.url))
                    }
                }
            }
        }
    }

    inner class FileMessageHolder(itemView: View): MessageHolder(itemView) {
        private val textMessageBody: TextView = itemView.findViewById(R.id.text_message_body)
        private val fileImageView: ImageView = itemView.findViewById(R.id.file)

        override fun bind() {
            super.bind()

            message?.let { message ->
                textMessageBody.text = message.text
                message.attachment?.let { attachedFile ->
                    fileImageView.setOnClickListener {
                        listener.loadFile(Uri.parse(attachedFile.url))
                    }
                }
            }
        }
    }
}
