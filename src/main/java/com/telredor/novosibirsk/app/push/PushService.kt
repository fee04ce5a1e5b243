/*
 * Receives push-messaging callbacks: on creation it ensures the notification channel exists, each
 * refreshed token is handed to the push registration state holder, and each incoming message's
 * data map is shown as a notification. The holder and notificator are injected lazily, on first
 * use.
 */
package com.telredor.novosibirsk.app.push

import android.util.Log
import com.telredor.novosibirsk.ui.notifications.Notificator
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

class PushService : FirebaseMessagingService() {

    private val pushRegistrationStateHolder: PushRegistrationStateHolder by inject()
    private val notificator: Notificator by inject()

    companion object {
        val TAG = "PushService"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "PushService created")
        // The channel is created as the service starts, so it exists before any message in
        // onMessageReceived is shown.
        notificator.createNotificationChannel(applicationContext)
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        pushRegistrationStateHolder.onNewFbToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "push data received: ${message.data}")
        message.data.let {
            // The whole key-value data payload goes to the notificator unfiltered.
            notificator.showNotification(applicationContext, it)
        }
        super.onMessageReceived(message)
    }

}
