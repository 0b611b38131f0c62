package com.raldenor.app.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.raldenor.R
import com.raldenor.app.RaldeNorApplication
import com.raldenor.core.common.util.Logger
import com.raldenor.data.server.websocket.WebSocketTaskClient
import com.raldenor.data.task.executor.JsHttpServer
import com.raldenor.data.task.proot.VmHttpServer
import com.raldenor.data.task.worker.NodeWorker
import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.ServerRepository
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Foreground service that keeps the provider node running: the local Ktor server on the
 * configured port, the node loop (NodeWorker), the restored JS deployments and the persisted VM
 * deployment.
 *
 * [startService] and [stopService] also record in the "node_service" prefs whether the user wants
 * the node running; NodeHealthWorker's watchdog and BootReceiver restart the service from that
 * flag. [ACTION_STOP_NODE] stops the service without touching the flag.
 */
@AndroidEntryPoint(Service::class)
class NodeForegroundService : Hilt_NodeForegroundService() {

    @Inject lateinit var serverRepository: ServerRepository
    @Inject lateinit var webSocketTaskClient: WebSocketTaskClient
    @Inject lateinit var nodeConfigRepository: NodeConfigRepository
    @Inject lateinit var jsHttpServer: JsHttpServer
    @Inject lateinit var vmHttpServer: VmHttpServer

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        const val ACTION_STOP_NODE = "com.raldenor.ACTION_STOP_NODE"
        private const val NOTIFICATION_ID = 1001
        private const val PREFS = "node_service"
        private const val KEY_USER_STARTED = "user_started_mining"
        private const val TAG = "NodeForegroundService"
        const val NODE_WORK = "node_loop"

        /** True from the first start command until the service is destroyed. */
        @Volatile
        var isRunning: Boolean = false
            private set

        fun startService(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_USER_STARTED, true).apply()
            ContextCompat.startForegroundService(context, Intent(context, NodeForegroundService::class.java))
        }

        fun stopService(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_USER_STARTED, false).apply()
            context.stopService(Intent(context, NodeForegroundService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP_NODE) {
            stopSelf()
            return START_NOT_STICKY
        }
        startForeground(NOTIFICATION_ID, buildNotification())
        if (!isRunning) {
            isRunning = true
            scope.launch { startNode() }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        isRunning = false
        webSocketTaskClient.disconnect()
        WorkManager.getInstance(this).cancelUniqueWork(NODE_WORK)
        vmHttpServer.stop(clearPersistedState = false)
        scope.launch {
            withContext(NonCancellable) {
                runCatching { serverRepository.stopServer() }
                    .onFailure { Logger.w("Node server stop failed: ${it.message}", TAG) }
            }
            scope.cancel()
        }
        super.onDestroy()
    }

    private suspend fun startNode() {
        try {
            val config = nodeConfigRepository.getConfig()
            val status = if (config != null) {
                serverRepository.startServer(ServerConfig(port = config.serverPort))
            } else {
                serverRepository.startServer(ServerConfig())
            }
            Logger.i("Node server: $status (node=${config?.nodeId})", TAG)
            WorkManager.getInstance(this).enqueueUniqueWork(NODE_WORK, ExistingWorkPolicy.KEEP, OneTimeWorkRequestBuilder<NodeWorker>()
                .setInputData(workDataOf("node_id" to config?.nodeId, "port" to config?.serverPort)).build())
            jsHttpServer.restoreDeployments()
            vmHttpServer.getPersistedDeployment()?.let { vmHttpServer.deploy(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("Node start failed: ${e.message}", e, TAG)
        }
    }

    private fun buildNotification(): Notification {
        val launch = packageManager.getLaunchIntentForPackage(packageName)
        val contentIntent = PendingIntent.getActivity(
            this, NOTIFICATION_ID, launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(this, RaldeNorApplication.CHANNEL_NODE_SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notif_node_running))
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }
}
