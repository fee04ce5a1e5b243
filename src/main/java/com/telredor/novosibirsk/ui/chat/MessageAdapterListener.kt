/*
 * The callbacks the chat's message adapter uses when an attachment is tapped.
 */
package com.telredor.novosibirsk.ui.chat

import android.net.Uri

/**
 * What a tap on a chat message's attachment opens: an image's picture or a file.
 */
interface MessageAdapterListener {

    fun viewImage(uri: Uri)

    fun loadFile(uri: Uri)
}
