/*
 * Short-lived foreground service that reschedules widget updates. It goes foreground with a
 * minimal notification as soon as it is created. Each start cancels UpdateWorker, enqueues it
 * again with a 15-minute value and stops itself.
 */
package com.telredor.novosibirsk.ui.appwidget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.telredor.novosibirsk.R
import java.util.concurrent.TimeUnit

class WidgetUpdateService : Service() {

    override fun onCreate() {
        // Going foreground is the first step of the service's life, run before super.onCreate.
        startForeground()
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("elgorod", "BalanceWidget:AlarmService:started")
        UpdateWorker.cancel(this)
        UpdateWorker.enqueue(this, 15, TimeUnit.MINUTES)
        // The service stops right after queuing the work and keeps no state between starts.
        stopSelf()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startForeground() {
        // Channels exist only from Android O. Older versions ignore the channel id, so an empty
        // string is passed there.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        } else {
            ""
        }
        val builder = NotificationCompat.Builder(this, channelId)
        val notification = builder.setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        // 101 is a fixed notification id, the same on every start.
        startForeground(101, notification)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String{
        val channelId = "WidgetUpdateService"
        val channelName = "BalanceWidget"
        // IMPORTANCE_NONE keeps this channel's notifications from being shown to the user.
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(chan)
        return channelId
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
