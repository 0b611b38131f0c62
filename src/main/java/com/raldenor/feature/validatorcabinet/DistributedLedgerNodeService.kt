/*
 * Runs a foreground service that repeatedly takes a settings snapshot from the injected controller
 * and passes it to the injected client for one cycle. The loop ends when the settings are no
 * longer enabled or the service is destroyed. The persistent notification is posted in onCreate.
 * The loop starts from onStartCommand and is cancelled through the shared scope in onDestroy.
 */
package com.raldenor.feature.validatorcabinet

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint(Service::class)
internal class DistributedLedgerNodeService : Hilt_DistributedLedgerNodeService() {
    @Inject lateinit var controller: DistributedLedgerNodeController
    @Inject lateinit var client: DistributedLedgerNodeClient

    /**
     * Dispatchers.IO keeps the cycle work off the main thread. Under the SupervisorJob, a child
     * that fails does not cancel the scope, so a later start command can still launch a new loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the one polling loop, so repeated start commands do not launch a second loop alongside
     * it.
     */
    private var loopJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID, createNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val activeJob = loopJob
        // A new loop is launched only if none exists or the previous one has finished or been
        // cancelled; otherwise the start command just returns.
        if (activeJob == null || !activeJob.isActive) loopJob = scope.launch {
            // Backoff after failures runs 2s, 4s, 8s, 16s, then stays at 30s, and resets to 2s
            // after any successful cycle.
            var retryMillis = BASE_RETRY_MILLIS
            while (isActive) {
                // Settings are re-read on every pass, so turning both opt-ins off stops the
                // service at the next check.
                val settings = controller.snapshot()
                if (!settings.enabled) {
                    stopSelf()
                    return@launch
                }
                try {
                    client.runCycle(settings)
                    retryMillis = BASE_RETRY_MILLIS
                    delay(POLL_INTERVAL_MILLIS)
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    Timber.tag(TAG).w(
                        exception,
                        "distributed ledger node cycle failed: %s",
                        exception.javaClass.simpleName,
                    )
                    delay(retryMillis)
                    // For example, 16_000 doubles to 32_000, which is capped to MAX_RETRY_MILLIS,
                    // 30_000.
                    retryMillis = (retryMillis * 2L).coerceAtMost(MAX_RETRY_MILLIS)
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the loop then
        // checks the opt-ins again.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancels the loop even while it is suspended in delay.
        scope.cancel()
        super.onDestroy()
    }

    private fun createNotification(): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        // The channel is created on every service start; creating an existing channel id only
        // updates its name and description. IMPORTANCE_LOW keeps the notification silent.
        manager.createNotificationChannel(
            NotificationChannel(
                NOTIFICATION_CHANNEL,
                "RaldeNor distributed ledger",
                NotificationManager.IMPORTANCE_LOW,
            ).apply { description = "Encrypted storage and validation work explicitly enabled by the user" },
        )
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        // If the package has no launch intent, the notification gets no tap action.
        val pendingIntent = launchIntent?.let {
            PendingIntent.getActivity(
                this,
                0,
                it,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
        return Notification.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("RaldeNor distributed ledger")
            .setContentText("Encrypted validation and storage node is active")
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    private companion object {
        const val NOTIFICATION_ID = 3627
        const val NOTIFICATION_CHANNEL = "distributed_ledger_node_v1"
        const val POLL_INTERVAL_MILLIS = 2_000L
        const val BASE_RETRY_MILLIS = 2_000L
        const val MAX_RETRY_MILLIS = 30_000L
        const val TAG = "DistributedLedgerNode"
    }
}
