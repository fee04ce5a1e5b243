/*
 * Tests the support chat inside the account screen under Robolectric, with the LiveTex stub
 * playing support's side. openChat signs the individual customer in, builds AccountActivity once
 * per test and reuses it, then opens the chat and waits for its fragment and saved token. Tests
 * write either as the customer, through the screen's input, or as support, through the stub's
 * handler. They read the RecyclerView by adapter position and check each row's view type and text.
 */
package com.telredor.novosibirsk.ui.chat

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telredor.novosibirsk.BackendTest
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.awaitMain
import com.telredor.novosibirsk.signIn
import com.telredor.novosibirsk.ui.account.AccountActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.livetex.sdk.LiveTex
import ru.livetex.sdk.logic.LiveTexMessagesHandler

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest : BackendTest() {

    private lateinit var activity: AccountActivity

    /**
     * A getter, so each use reads whichever LiveTex instance getInstance returns at that moment.
     */
    private val support get() = LiveTex.getInstance().messagesHandler

    /**
     * The account screen as the splash screen opens it, then the chat as the info sheet does,
     * until it is connected and has kept its visitor token.
     */
    private fun openChat(): RecyclerView {
        // Only the first call builds the activity; a later call reopens the chat on the same
        // screen, with the same saved token.
        if (!::activity.isInitialized) {
            val intent = Intent(RuntimeEnvironment.getApplication(), AccountActivity::class.java)
                .putExtra(AccountActivity.EXTRA_ACCOUNT, signIn(backend.individual))
            activity = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        }
        activity.onChatWithSupport()
        awaitMain { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? ChatFragment)?.view != null }
        // The stub's posting methods throw while no dialog is connected, so tests post only after
        // this key, named by the login, has been saved.
        awaitMain { activity.getSharedPreferences("CHAT_PREFERENCES", 0).contains(backend.individual.login) }
        return activity.findViewById(R.id.rv_chat_messages)
    }

    /** The message's layout (as its view type) and text, scrolled into view. */
    private fun RecyclerView.message(position: Int): Pair<Int, String> {
        // Holders exist only for rows that are laid out, so the row is scrolled to and awaited
        // before it is read; a row with no message body gives "".
        scrollToPosition(position)
        awaitMain { findViewHolderForAdapterPosition(position) != null }
        val holder = findViewHolderForAdapterPosition(position)!!
        return holder.itemViewType to (holder.itemView.findViewById<TextView?>(R.id.text_message_body)?.text?.toString() ?: "")
    }

    @Test
    fun theCustomerSendsATextAndSupportKnowsWhoWrites() {
        val messages = openChat()
        activity.findViewById<EditText>(R.id.et_chat_message).setText("  Не работает интернет ")
        activity.findViewById<TextView>(R.id.btn_chat_send).performClick()

        // One row plus an emptied input show that the send has finished; the row's text is
        // expected trimmed of its spaces.
        awaitMain { messages.adapter!!.itemCount == 1 && activity.findViewById<EditText>(R.id.et_chat_message).text.isEmpty() }
        assertEquals(0 to "Не работает интернет", messages.message(0))
        // The attributes arrive apart from the message, so they are awaited on their own before
        // being compared.
        awaitMain { support.visitorAttributes.isNotEmpty() }
        // The phone is digits only, 79131234567, while name and email are sent as they are.
        assertEquals(mapOf("name" to "Иванов Иван Иванович", "phone" to "79131234567", "email" to "ivanov@example.ru"),
            support.visitorAttributes)
    }

    @Test
    fun supportsMessageAppears() {
        val messages = openChat()
        support.postEmployeeMessage("Здравствуйте! Чем помочь?")

        awaitMain { messages.adapter!!.itemCount == 1 }
        assertEquals(3 to "Здравствуйте! Чем помочь?", messages.message(0))
    }

    @Test
    fun anImageOpensForViewingAndAFileForLoading() {
        val messages = openChat()
        // An image and a document: the check expects the .jpg as an image row with no body text
        // and the .pdf as a file row showing its name.
        support.postEmployeeFile("router.jpg", "http://127.0.0.1:8089/chat/router.jpg")
        support.postEmployeeFile("act.pdf", "http://127.0.0.1:8089/chat/act.pdf")
        awaitMain { messages.adapter!!.itemCount == 2 }

        assertEquals(4 to "", messages.message(0))
        messages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.attached_image).performClick()
        val image = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, image.action)
        assertEquals(Uri.parse("http://127.0.0.1:8089/chat/router.jpg"), image.data)
        assertEquals("image/*", image.type)

        assertEquals(5 to "act.pdf", messages.message(1))
        messages.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.file).performClick()
        assertEquals(Uri.parse("http://127.0.0.1:8089/chat/act.pdf"), shadowOf(activity).nextStartedActivity.data)
    }

    @Test
    fun theDialogGoesOnWhenTheChatOpensAgainWithOlderMessagesOnScrollingUp() {
        openChat()
        // Leaving with back disconnects the chat, so the next openChat reconnects under the saved
        // token to the 25 messages.
        repeat(25) { support.postEmployeeMessage("Сообщение ${it + 1}") }
        activity.onBackPressed()

        val messages = openChat()
        // Reconnecting delivers only the latest PAGE_SIZE messages: with 25 and a page of 20,
        // these are messages 6 to 25, so message 6 comes first.
        awaitMain { messages.adapter!!.itemCount == LiveTexMessagesHandler.PAGE_SIZE }
        assertEquals(3 to "Сообщение 6", messages.message(0))

        // Scrolling to the last row and then far up reaches the top; waiting for 25 rows shows
        // that the five older messages, 1 to 5, were loaded above.
        messages.message(LiveTexMessagesHandler.PAGE_SIZE - 1)
        messages.scrollBy(0, -100_000)
        awaitMain { messages.adapter!!.itemCount == 25 }
        assertEquals(3 to "Сообщение 1", messages.message(0))
    }
}
