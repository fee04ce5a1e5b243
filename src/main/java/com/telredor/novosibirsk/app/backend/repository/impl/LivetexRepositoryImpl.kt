/*
 * Wraps the LiveTex chat SDK behind LivetexRepository. init builds the SDK from a touch point and
 * caches its network manager and messages handler, and every other method forwards to one of those
 * two. init must therefore run before any other call, or the lateinit fields throw
 * UninitializedPropertyAccessException. Sending a file takes two steps: sendFileMessage uploads
 * the file through the API manager, then onFileUploaded posts the upload response as a chat
 * message.
 */
package com.telredor.novosibirsk.app.backend.repository.impl

import com.telredor.novosibirsk.app.backend.repository.LivetexRepository
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import ru.livetex.sdk.LiveTex
import ru.livetex.sdk.entity.AttributesRequest
import ru.livetex.sdk.entity.DialogState
import ru.livetex.sdk.entity.EmployeeTypingEvent
import ru.livetex.sdk.entity.FileUploadedResponse
import ru.livetex.sdk.entity.HistoryEntity
import ru.livetex.sdk.entity.ResponseEntity
import ru.livetex.sdk.logic.LiveTexMessagesHandler
import ru.livetex.sdk.network.AuthData
import ru.livetex.sdk.network.NetworkManager

/**
 * Реализация репозитория Livetex
 */
class LivetexRepositoryImpl : LivetexRepository {
    /**
     * Both fields are assigned only in init, from the same LiveTex instance that init has just
     * built.
     */
    private lateinit var networkManager: NetworkManager
    private lateinit var messagesHandler: LiveTexMessagesHandler

    override fun init(livetexTouchPoint: String) {
        // The built object is not kept; the two fields below are read back through
        // LiveTex.getInstance() after this build.
        LiveTex.Builder(livetexTouchPoint).build()

        networkManager = LiveTex.getInstance().networkManager
        messagesHandler = LiveTex.getInstance().messagesHandler
    }

    override fun connect(livetexToken: String?): Single<String> {
        // A null token is passed unchanged to AuthData.withVisitorToken, and the SDK's Single is
        // returned without scheduling or mapping.
        return networkManager.connect(AuthData.withVisitorToken(livetexToken), true)
    }

    override fun attributesRequest(): Observable<AttributesRequest> {
        return messagesHandler.attributesRequest()
    }

    override fun sendAttributes(
            name: String?,
            phone: String?,
            email: String?,
            attrs: Map<String, Any>?
    ) {
        messagesHandler.sendAttributes(name, phone, email, attrs)
    }

    override fun dialogStateUpdate(): Observable<DialogState> {
        return messagesHandler.dialogStateUpdate()
    }

    override fun historyUpdate(): Observable<HistoryEntity> {
        return messagesHandler.historyUpdate()
    }

    override fun sendTextMessage(message: String): Single<ResponseEntity> {
        return messagesHandler.sendTextMessage(message)
    }

    override fun sendFileMessage(file: File): Single<FileUploadedResponse> {
        // This only uploads the file; the chat message is sent when the caller passes the emitted
        // response to onFileUploaded.
        return networkManager.apiManager.uploadFile(file)
    }

    override fun onFileUploaded(response: FileUploadedResponse): Single<ResponseEntity> {
        return messagesHandler.sendFileMessage(response)
    }

    override fun getHistory(messageId: String, count: Int): Single<Int> {
        return messagesHandler.getHistory(messageId, count)
    }

    override fun employeeTyping(): Observable<EmployeeTypingEvent> {
        return messagesHandler.employeeTyping()
    }

    override fun disconnect() {
        // The cached manager and handler stay assigned after this call.
        networkManager.forceDisconnect()
    }
}
