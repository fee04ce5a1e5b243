// Stand-in for the LiveTex chat SDK's connection (ru.livetex.sdk.network.NetworkManager, ApiManager): no network, the dialogs are in memory.
package ru.livetex.sdk.network

import io.reactivex.Single
import java.io.File
import ru.livetex.sdk.entity.FileUploadedResponse
import ru.livetex.sdk.logic.LiveTexMessagesHandler

class NetworkManager internal constructor(private val messagesHandler: LiveTexMessagesHandler) {

    val apiManager = ApiManager()

    /**
     * Gives the visitor token: the one passed in when its dialog is known, else a new visitor's.
     */
    fun connect(authData: AuthData, reconnectRequired: Boolean): Single<String> =
        Single.fromCallable { messagesHandler.connect(authData.visitorToken) }

    fun forceDisconnect() = messagesHandler.disconnect()
}

class ApiManager internal constructor() {

    /**
     * Keeps a copy of the file (the "uploaded" one); its address is the copy's file URI.
     */
    fun uploadFile(file: File): Single<FileUploadedResponse> = Single.fromCallable {
        val copy = File.createTempFile("livetex-", "-" + file.name)
        file.copyTo(copy, overwrite = true)
        FileUploadedResponse(file.name, copy.toURI().toString())
    }
}
