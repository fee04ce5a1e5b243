// Stand-in for the LiveTex chat SDK's ru.livetex.sdk.logic.LiveTexMessagesHandler: dialogs kept in memory by visitor token; support writes only through a test's postEmployeeMessage/postEmployeeFile.
package ru.livetex.sdk.logic

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.UUID
import ru.livetex.sdk.entity.AttributesRequest
import ru.livetex.sdk.entity.DialogState
import ru.livetex.sdk.entity.Employee
import ru.livetex.sdk.entity.EmployeeTypingEvent
import ru.livetex.sdk.entity.FileMessage
import ru.livetex.sdk.entity.FileUploadedResponse
import ru.livetex.sdk.entity.GenericMessage
import ru.livetex.sdk.entity.HistoryEntity
import ru.livetex.sdk.entity.ResponseEntity
import ru.livetex.sdk.entity.TextMessage
import ru.livetex.sdk.entity.Visitor

/**
 * The dialog of the connected visitor: each new message, sent or received, comes back through
 * historyUpdate, and so do the latest messages on connecting and older ones on getHistory.
 */
class LiveTexMessagesHandler {

    companion object {
        /** How many of the latest messages a connecting visitor gets. */
        const val PAGE_SIZE = 20
    }

    private class Dialog {
        val messages = mutableListOf<GenericMessage>()
        var attributes: Map<String, Any?> = emptyMap()
    }

    /**
     * Dialogs are kept in this object only, so a fresh handler knows no visitor token, and connect
     * starts a new dialog for any saved one.
     */
    private val dialogs = mutableMapOf<String, Dialog>()
    private var connected: Dialog? = null
    private var lastId = 0
    private var lastCreated = 0L
    private val history = PublishSubject.create<HistoryEntity>().toSerialized()
    private val attributesRequests = PublishSubject.create<AttributesRequest>().toSerialized()

    /** What the connected visitor told support in sendAttributes. */
    val visitorAttributes: Map<String, Any?> @Synchronized get() = dialog().attributes

    /** A token of no known dialog starts a new one, whose visitor is asked for attributes. */
    internal fun connect(visitorToken: String?): String {
        val (token, isNew) = synchronized(this) {
            val known = visitorToken?.takeIf { dialogs.containsKey(it) }
            val token = known ?: UUID.randomUUID().toString()
            val dialog = dialogs.getOrPut(token) { Dialog() }
            connected = dialog
            deliver(dialog.messages.takeLast(PAGE_SIZE))
            token to (known == null)
        }
        if (isNew) attributesRequests.onNext(AttributesRequest())
        return token
    }

    @Synchronized
    internal fun disconnect() {
        connected = null
    }

    fun attributesRequest(): Observable<AttributesRequest> = attributesRequests

    @Synchronized
    fun sendAttributes(name: String?, phone: String?, email: String?, attrs: Map<String, Any>?) {
        dialog().attributes = mapOf("name" to name, "phone" to phone, "email" to email) + attrs.orEmpty()
    }

    /** The stand-in has no dialog states. */
    fun dialogStateUpdate(): Observable<DialogState> = Observable.never()

    fun historyUpdate(): Observable<HistoryEntity> = history

    /**
     * The message is stored and echoed in memory when the Single runs, with nothing sent over a
     * network as the SDK would.
     */
    fun sendTextMessage(text: String): Single<ResponseEntity> = Single.fromCallable {
        add { id, created -> TextMessage(id, text, created, Visitor()) }
        ResponseEntity()
    }

    fun sendFileMessage(file: FileUploadedResponse): Single<ResponseEntity> = Single.fromCallable {
        add { id, created -> FileMessage(id, file.name, created, file.url, Visitor()) }
        ResponseEntity()
    }

    /** Delivers up to count messages written before the given one, and gives how many. */
    fun getHistory(messageId: String, count: Int): Single<Int> = Single.fromCallable {
        synchronized(this) {
            val messages = dialog().messages
            val end = messages.indexOfFirst { it.id == messageId }.coerceAtLeast(0)
            val older = messages.subList(maxOf(0, end - count), end).toList()
            deliver(older)
            older.size
        }
    }

    /** The stand-in's employees don't announce typing. */
    fun employeeTyping(): Observable<EmployeeTypingEvent> = Observable.never()

    /** Support's side, for tests: an employee writes to the connected visitor. */
    fun postEmployeeMessage(text: String) = add { id, created -> TextMessage(id, text, created, Employee()) }

    /** Support's side, for tests: an employee sends a file that is kept at url. */
    fun postEmployeeFile(name: String, url: String) = add { id, created -> FileMessage(id, name, created, url, Employee()) }

    private fun dialog(): Dialog = connected ?: throw IllegalStateException("Not connected")

    /** Messages get increasing ids and times, in the order they are written. */
    @Synchronized
    private fun add(message: (String, Date) -> GenericMessage) {
        val dialog = dialog()
        lastCreated = maxOf(System.currentTimeMillis(), lastCreated + 1)
        val added = message((++lastId).toString(), Date(lastCreated))
        dialog.messages += added
        deliver(listOf(added))
    }

    private fun deliver(messages: List<GenericMessage>) {
        if (messages.isNotEmpty()) history.onNext(HistoryEntity(messages))
    }
}
