package com.raldenor.app.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.raldenor.R
import com.raldenor.app.RaldeNorApplication
import com.raldenor.core.network.ConnectionState
import com.raldenor.core.network.ConnectionStatusProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service that keeps the process, and with it the messaging WebSockets, alive while
 * the app is in the background. MessagingConnectionManager starts it when the app goes to the
 * background and stops it on return to the foreground or on logout. The notification shows the
 * live connection state.
 */
@AndroidEntryPoint(Service::class)
class MessagingForegroundService : Hilt_MessagingForegroundService() {

    @Inject lateinit var connectionStatusProvider: ConnectionStatusProvider

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var observing = false

    companion object {
        private const val NOTIFICATION_ID = 1002

        fun startService(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, MessagingForegroundService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, MessagingForegroundService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, buildNotification(connectionStatusProvider.connectionState.value))
        if (!observing) {
            observing = true
            scope.launch {
                val manager = getSystemService(NotificationManager::class.java)
                connectionStatusProvider.connectionState.collect { state ->
                    manager.notify(NOTIFICATION_ID, buildNotification(state))
                }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun buildNotification(state: ConnectionState): Notification {
        val text = when (state) {
            ConnectionState.CONNECTED -> R.string.notif_fg_service_connected
            ConnectionState.RECONNECTING -> R.string.notif_fg_service_reconnecting
            ConnectionState.DISCONNECTED -> R.string.notif_fg_service_disconnected
        }
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        val contentIntent = PendingIntent.getActivity(
            this, NOTIFICATION_ID, launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(this, RaldeNorApplication.CHANNEL_MESSAGING_SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.notif_fg_service_title))
            .setContentText(getString(text))
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }
}
