/*
 * Runs as a WorkManager coroutine job that reports this device's node status to the backend and
 * keeps the node foreground service alive. Each run returns success early when there is no node ID
 * or no token. Otherwise it first resends heartbeats stored in the offline queue, then builds a
 * fresh one from battery, charging and network readings. A flag in the "node_service" preferences
 * drives a watchdog restart of the foreground service, and pending tasks in a successful response
 * also start it. A network error on the fresh heartbeat puts it in the offline queue, while other
 * exceptions return retry until the attempt limit.
 */
package com.raldenor.app.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.BatteryManager
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.raldenor.core.common.util.Logger
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.model.request.HeartbeatRequest
import com.raldenor.domain.server.repository.NodeConfigRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.CancellationException

/**
 * Periodic heartbeat sender.
 *
 * Responsibilities:
 * 1. Sends an extended heartbeat (battery %, charging status, network type)
 *    to the backend.
 * 2. Queues heartbeats offline when the network is unavailable.
 * 3. Implements a soft watchdog: if the user had started mining and the
 *    foreground service is not running, it restarts the service.
 * 4. If the heartbeat response contains pending tasks, launches the
 *    NodeForegroundService to begin processing.
 */
@HiltWorker
class NodeHealthWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val nodeConfigRepository: NodeConfigRepository,
    private val nodeApi: NodeApi,
    private val offlineHeartbeatQueue: OfflineHeartbeatQueue,
    private val tokenProvider: TokenProvider,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            val config = nodeConfigRepository.getConfig()
            val nodeId = config?.nodeId

            // A null config and an empty ID both land here, and returning success ends the run
            // without scheduling a retry.
            if (nodeId.isNullOrEmpty()) {
                Logger.d("NodeHealthWorker: no node configured, skipping", TAG)
                return Result.success()
            }

            // Check if user is authenticated
            val hasAuthToken = tokenProvider.getAccessToken() != null ||
                    tokenProvider.getRefreshToken() != null
            // Either token is enough, so a device holding only a refresh token still sends
            // heartbeats.
            if (!hasAuthToken) {
                Logger.d("NodeHealthWorker: no auth token, skipping heartbeat", TAG)
                return Result.success()
            }

            // Flush any queued offline heartbeats first
            flushOfflineQueue(nodeId)

            // Gather device status
            val bm = applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            // The capacity reading is clamped to 0..100, so a negative reading such as -1 is sent
            // and queued as 0.
            val batteryPercent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).coerceIn(0, 100)
            val isCharging = bm.isCharging
            val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Resolved once and reused for the live request, its log line and any offline queue
            // entry.
            val networkType = resolveNetworkType(cm)

            // Watchdog: If user started mining but service isn't running, restart it
            val prefs = applicationContext.getSharedPreferences("node_service", Context.MODE_PRIVATE)
            val wasUserStarted = prefs.getBoolean("user_started_mining", false)
            // This check runs before the request is built, so the status below reads isRunning
            // after any restart call.
            if (wasUserStarted && !NodeForegroundService.isRunning) {
                Logger.i("NodeHealthWorker: watchdog — service was killed, restarting", TAG)
                NodeForegroundService.startService(applicationContext)
            }

            // Send extended heartbeat
            val request = HeartbeatRequest(
                node_id = nodeId,
                status = if (NodeForegroundService.isRunning) "active" else "idle",
                battery_percent = batteryPercent,
                is_charging = isCharging,
                network_type = networkType,
            )

            // Exceptions from this call alone are caught here and queued offline, so they never
            // reach the outer catch and its retry logic.
            try {
                val response = nodeApi.extendedHeartbeat(nodeId, request)
                if (response.isSuccessful) {
                    Logger.d("NodeHealthWorker: heartbeat OK (battery=$batteryPercent%, charging=$isCharging, network=$networkType)", TAG)

                    // If there are pending tasks, start the foreground service
                    val hasPending = response.body()?.pending_tasks?.isNotEmpty() == true
                    // A null body, a null list and an empty list all leave hasPending false, so
                    // the service is not started.
                    if (hasPending) {
                        Logger.i("NodeHealthWorker: ${response.body()?.pending_tasks?.size} pending task(s) — starting ForegroundService", TAG)
                        NodeForegroundService.startService(applicationContext)
                    }
                } else {
                    Logger.w("NodeHealthWorker: heartbeat failed HTTP ${response.code()}", TAG)
                }
            } catch (e: CancellationException) {
                // Rethrown ahead of the generic catch so worker cancellation propagates instead of
                // being queued as a network error.
                throw e
            } catch (e: Exception) {
                // Network failure — queue for later
                Logger.w("NodeHealthWorker: network error, queuing heartbeat offline", TAG)
                // The enqueue call passes node ID, battery and network type but no charging state.
                offlineHeartbeatQueue.enqueue(
                    nodeId = nodeId,
                    batteryPercent = batteryPercent,
                    networkType = networkType,
                )
            }

            // Reached after a successful heartbeat, an HTTP error or an offline queue write, so
            // none of these outcomes triggers a WorkManager retry.
            Result.success()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("NodeHealthWorker error (attempt $runAttemptCount)", e, TAG)
            // runAttemptCount starts at 0, so with MAX_RETRIES of 3, attempts 0, 1 and 2 return
            // retry and attempt 3 gives up with success, for at most four runs.
            if (runAttemptCount < MAX_RETRIES) {
                Result.retry()
            } else {
                Result.success()
            }
        }
    }

    /**
     * Flush any queued offline heartbeats to the backend.
     */
    private suspend fun flushOfflineQueue(nodeId: String) {
        if (offlineHeartbeatQueue.isNotEmpty()) {
            // The whole queue is drained up front. Any entry whose send fails is enqueued again
            // with its original timestamp, so it stays in the queue for a later flush.
            val queued = offlineHeartbeatQueue.dequeueAll()
            Logger.i("NodeHealthWorker: flushing ${queued.size} offline heartbeat(s)", TAG)
            for (hb in queued) {
                try {
                    // Replays are marked with status "offline_queued". is_charging is always false
                    // here because the queue entries built in this worker store no charging state.
                    val request = HeartbeatRequest(
                        node_id = hb.nodeId,
                        status = "offline_queued",
                        battery_percent = hb.batteryPercent,
                        is_charging = false,
                        network_type = hb.networkType,
                    )
                    val response = nodeApi.extendedHeartbeat(hb.nodeId, request)
                    if (response.isSuccessful) {
                        Logger.d("Flushed offline heartbeat ts=${hb.timestamp}", TAG)
                    } else {
                        Logger.w("Failed to flush offline heartbeat: HTTP ${response.code()}", TAG)
                        offlineHeartbeatQueue.enqueue(nodeId = hb.nodeId, batteryPercent = hb.batteryPercent, networkType = hb.networkType, timestamp = hb.timestamp)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.w("Failed to flush offline heartbeat: ${e.message}", TAG)
                    offlineHeartbeatQueue.enqueue(nodeId = hb.nodeId, batteryPercent = hb.batteryPercent, networkType = hb.networkType, timestamp = hb.timestamp)
                }
            }
        }
    }

    private fun resolveNetworkType(cm: ConnectivityManager): String {
        val network: Network? = cm.activeNetwork
        // No active network and no capabilities both map to "none".
        if (network == null) return "none"
        val caps: NetworkCapabilities? = cm.getNetworkCapabilities(network)
        if (caps == null) return "none"
        // The checks run in order, so a network reporting both Wi-Fi and cellular transports maps
        // to "wifi".
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }

    companion object {
        const val WORK_NAME = "node_health_check"
        private const val TAG = "NodeHealthWorker"
        private const val MAX_RETRIES = 3
    }
}
