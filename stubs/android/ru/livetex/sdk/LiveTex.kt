// Stand-in for the LiveTex chat SDK's entry point (ru.livetex.sdk.LiveTex): the dialogs live in this process's memory.
package ru.livetex.sdk

import ru.livetex.sdk.logic.LiveTexMessagesHandler
import ru.livetex.sdk.network.NetworkManager

/**
 * The SDK for one touch point; build() makes it the instance that getInstance() returns.
 */
class LiveTex private constructor(val touchPoint: String) {

    /**
     * Each build() starts with an empty handler, so chats kept by an earlier instance are gone,
     * unlike the SDK, whose dialogs live on LiveTex's servers.
     */
    val messagesHandler = LiveTexMessagesHandler()
    val networkManager = NetworkManager(messagesHandler)

    class Builder(private val touchPoint: String) {
        fun build(): LiveTex = LiveTex(touchPoint).also { instance = it }
    }

    companion object {
        @Volatile
        private var instance: LiveTex? = null

        @JvmStatic
        fun getInstance(): LiveTex = instance ?: throw IllegalStateException("LiveTex.Builder(touchPoint).build() has not run")
    }
}
