/*
 * Puts the LiveTex chat SDK behind RxJava types. connect yields a string, Observables stream
 * attribute requests, dialog state, history and employee typing, and Singles return the responses
 * to sends. ChatModule's binding calls init with the touch point when it builds the instance.
 */
package com.telredor.novosibirsk.app.backend.repository

import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import ru.livetex.sdk.entity.AttributesRequest
import ru.livetex.sdk.entity.DialogState
import ru.livetex.sdk.entity.EmployeeTypingEvent
import ru.livetex.sdk.entity.FileUploadedResponse
import ru.livetex.sdk.entity.HistoryEntity
import ru.livetex.sdk.entity.ResponseEntity

/**
 * The chat with support over the LiveTex SDK. init comes before any other call.
 */
interface LivetexRepository {

    fun init(livetexTouchPoint: String)

    /**
     * The token may be null.
     */
    fun connect(livetexToken: String?): Single<String>

    fun attributesRequest(): Observable<AttributesRequest>

    /**
     * All four arguments are nullable, and the call returns no result to wait on.
     */
    fun sendAttributes(name: String?, phone: String?, email: String?, attrs: Map<String, Any>?)

    fun dialogStateUpdate(): Observable<DialogState>

    fun historyUpdate(): Observable<HistoryEntity>

    fun sendTextMessage(message: String): Single<ResponseEntity>

    fun sendFileMessage(file: File): Single<FileUploadedResponse>

    /**
     * Takes the FileUploadedResponse that sendFileMessage emits, so a file message is sent in two
     * steps, in that order.
     */
    fun onFileUploaded(response: FileUploadedResponse): Single<ResponseEntity>

    fun getHistory(messageId: String, count: Int): Single<Int>

    fun employeeTyping(): Observable<EmployeeTypingEvent>

    fun disconnect()
}
