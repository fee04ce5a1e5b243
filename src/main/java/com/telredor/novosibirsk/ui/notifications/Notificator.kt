/*
 * Builds notifications from a push's data map. On API 26 and up, createNotificationChannel must
 * run before showNotification, because every notification posts to CHANNEL_ID. The tag is the
 * payload's rewritableCategory, or else uniqueKey, and the id is always 0, so a push with the same
 * tag replaces the one already shown. Every tap target is a PendingIntent from openIntent that
 * carries the push and button keys.
 */
package com.telredor.novosibirsk.ui.notifications

import android.accounts.AccountManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.telredor.novosibirsk.R
import com.telredor.novosibirsk.auth.AccountHelper
import com.telredor.novosibirsk.ui.SplashScreenActivity
import com.telredor.novosibirsk.ui.account.AccountActivity
import com.telredor.novosibirsk.ui.model.PushButton
import com.telredor.novosibirsk.ui.model.PushPayload
import com.telredor.novosibirsk.ui.utils.getDeeplink

/**
 * Shows a push's data as a notification: "title", "message", "clickUrl", "uniqueKey", "buttons"
 * (a JSON list of PushButton) and "payload" (a JSON PushPayload). The notification and each of its
 * buttons open the account's screens with the link as a deeplink and the push's keys, which the
 * account screen reports as the push's click.
 */
class Notificator(private val accountManager: AccountManager) {

    companion object {
        /**
         * The channel that both channel creation and every notification use.
         */
        const val CHANNEL_ID = "push"
        const val EXTRA_PUSH_UNIQUE_KEY = "EXTRA_PUSH_UNIQUE_KEY"
        const val EXTRA_PUSH_BUTTON_UNIQUE_KEY = "EXTRA_PUSH_BUTTON_UNIQUE_KEY"
    }

    /**
     * A "payload" or "buttons" value that is not valid JSON makes readValue throw, and then no
     * notification is shown.
     */
    private val objectMapper = jacksonObjectMapper()

    fun createNotificationChannel(context: Context) {
        // Notification channels exist only from API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.push__channel), NotificationManager.IMPORTANCE_DEFAULT)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    fun showNotification(context: Context, data: Map<String, String>) {
        // Without a payload the tag is uniqueKey, so pushes with different keys stack. With
        // neither, the tag is null and id 0 alone identifies the notification.
        val uniqueKey = data["uniqueKey"]
        // A push of the same rewritable category takes the place of the one shown before
        val tag = data["payload"]?.let { objectMapper.readValue<PushPayload>(it).rewritableCategory } ?: uniqueKey
        // Without a "buttons" key the notification has no actions.
        val buttons = data["buttons"]?.let { objectMapper.readValue<List<PushButton>>(it) }.orEmpty()
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_push)
            .setContentTitle(data["title"])
            .setContentText(data["message"])
            .setStyle(NotificationCompat.BigTextStyle().bigText(data["message"]))
            .setAutoCancel(true)
            .setContentIntent(openIntent(context, tag, uniqueKey, null, data["clickUrl"]))
        // Buttons have no icon (0), and each gets its own PendingIntent with its own uniqueKey and
        // url.
        buttons.forEach { builder.addAction(0, it.text, openIntent(context, tag, uniqueKey, it.uniqueKey, it.url)) }
        NotificationManagerCompat.from(context).notify(tag, 0, builder.build())
    }

    /** Without an account the app starts as from the launcher. */
    private fun openIntent(context: Context, tag: String?, uniqueKey: String?, buttonUniqueKey: String?, url: String?): PendingIntent {
        // The account is looked up when the notification is built, not when it is tapped.
        val account = AccountHelper.getSelectedOrLastAccount(accountManager)
        val intent = if (account == null) Intent(context, SplashScreenActivity::class.java)
            else Intent(context, AccountActivity::class.java).putExtra(AccountActivity.EXTRA_ACCOUNT, account)
        // CLEAR_TASK together with NEW_TASK drops the existing task, so the opened screen starts
        // alone.
        intent.putExtra(EXTRA_PUSH_UNIQUE_KEY, uniqueKey)
            .putExtra(EXTRA_PUSH_BUTTON_UNIQUE_KEY, buttonUniqueKey)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Without a url no deeplink is added. The request code hashes the tag and the button key,
        // for example "a/null" for the body and "a/k1" for button k1. FLAG_UPDATE_CURRENT then
        // refreshes the extras of a matching earlier intent.
        url?.let { intent.putExtra(AccountActivity.DEEPLINK, getDeeplink(it)) }
        // One request code per notification and button, so that each keeps its own extras
        return PendingIntent.getActivity(context, "$tag/$buttonUniqueKey".hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
