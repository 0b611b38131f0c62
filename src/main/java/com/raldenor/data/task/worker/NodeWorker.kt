package com.raldenor.data.task.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.raldenor.core.common.util.Logger
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.TaskApi
import com.raldenor.core.network.model.request.HeartbeatRequest
import com.raldenor.core.network.model.request.NodeMetricsRequest
import com.raldenor.core.network.model.request.TaskCompleteRequest
import com.raldenor.core.network.model.request.TaskFailRequest
import com.raldenor.data.device.monitor.ResourceMonitor
import com.raldenor.data.p2p.webrtc.SignalingClient
import com.raldenor.data.task.executor.TaskExecutor
import com.raldenor.domain.device.model.SystemLoad
import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Main node loop: runs the local HTTP server, sends heartbeats,
 * receives tasks, and reports metrics.
 *
 * - System metrics from ResourceMonitor (battery, CPU, RAM)
 * - Task execution via TaskExecutor
 * - Result upload back to the coordinator
 * - Signaling client connection for pushed task assignments
 */
@HiltWorker
class NodeWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val serverRepository: ServerRepository,
    private val nodeApi: NodeApi,
    private val taskApi: TaskApi,
    private val resourceMonitor: ResourceMonitor,
    private val signalingClient: SignalingClient,
    private val taskExecutor: TaskExecutor,
) : CoroutineWorker(appContext, workerParams) {

    // Latest metrics snapshot (updated periodically by ResourceMonitor)
    private var latestSystemLoad: SystemLoad? = null

    /**
     * Returns failure without starting anything when node_id is missing. Otherwise cleanup in the
     * finally block always runs, whether the loops end, an exception escapes, or the work is
     * stopped.
     */
    override suspend fun doWork(): Result {
        Logger.i("NodeWorker started")

        try {
            val port = inputData.getInt("port", 8080)
            // A missing node_id becomes an empty string so that the isEmpty check below rejects
            // it. Missing signaling_url and auth_token also become empty strings.
            val nodeId = inputData.getString("node_id") ?: ""
            val signalingUrl = inputData.getString("signaling_url") ?: ""
            val authToken = inputData.getString("auth_token") ?: ""

            if (nodeId.isEmpty()) {
                Logger.e("NodeWorker: node_id is required")
                return Result.failure()
            }

            // 1. Start local HTTP server
            serverRepository.startServer(
                ServerConfig(
                    port = port,
                )
            )
            Logger.i("NodeWorker: HTTP server started on port $port for node $nodeId")

            // 2. Connect signaling WebSocket client for persistent real-time push
            if (signalingUrl.isNotEmpty()) {
                signalingClient.connect(signalingUrl, authToken, nodeId)
                Logger.i("NodeWorker: Signaling client connected to ${signalingUrl}")
            } else {
                Logger.w("NodeWorker: No signaling URL provided, WS push disabled")
            }

            // coroutineScope suspends until every launched child finishes, so success is returned
            // only after all loops and collectors end. A child that throws cancels its siblings
            // and lands in the catch below.
            coroutineScope {
                // 3. Start ResourceMonitor in background to collect real system metrics
                launch {
                    // Snapshots arrive every 2 s. Until the first one arrives, latestSystemLoad
                    // stays null and the heartbeat and metrics loops skip their sends.
                    resourceMonitor.observeSystemLoad(intervalMs = 2_000)
                        .collect { load ->
                            latestSystemLoad = load
                        }
                }

                // 4. Periodic heartbeat loop (every 30 seconds)
                launch {
                    heartbeatLoop(nodeId)
                }

                // 5. Periodic task polling (every 60 seconds)
                launch {
                    taskPollingLoop(nodeId)
                }

                // 6. Periodic metrics reporting (every 60 seconds)
                launch {
                    metricsLoop(nodeId)
                }

                // 7. Handle pushed task assignments from the coordinator
                launch {
                    signalingClient.taskAssignments.collect { assignment ->
                        Logger.i(
                            "Received pushed task: ${assignment.task_id} " +
                            "(type: ${assignment.type}, priority: ${assignment.priority})"
                        )
                        // Runs inline inside collect, so pushed assignments are handled one at a
                        // time. The next one is not taken until this task finishes or fails.
                        executeTask(assignment.task_id)
                    }
                }
            }

            return Result.success()
        } catch (e: Exception) {
            Logger.e("NodeWorker failed", e)
            return Result.failure()
        } finally {
            // Cleanup: Disconnect signaling client first, then stop HTTP server
            signalingClient.disconnect()
            serverRepository.stopServer()
            Logger.i("NodeWorker stopped")
        }
    }

    /**
     * Send heartbeat every 30 seconds.
     * Uses real system data from ResourceMonitor.
     */
    private suspend fun heartbeatLoop(nodeId: String) {
        // The stop flag is checked once per pass, before each send. The delay comes after every
        // attempt, including errors, so a failed heartbeat never ends the loop.
        while (!isStopped) {
            try {
                val systemLoad = latestSystemLoad
                if (systemLoad != null) {
                    val heartbeatRequest = HeartbeatRequest(
                        node_id = nodeId,
                        status = "active",
                        battery_percent = systemLoad.batteryPercent,
                        is_charging = systemLoad.isCharging,
                        network_type = systemLoad.networkType,
                    )
                    val response = nodeApi.sendHeartbeat(heartbeatRequest)
                    if (response.isSuccessful) {
                        Logger.d("Heartbeat sent successfully for node $nodeId")
                    } else {
                        Logger.e("Heartbeat failed: ${response.code()} ${response.message()}")
                    }
                } else {
                    Logger.d("Heartbeat skipped: system load not available yet")
                }
            } catch (e: Exception) {
                Logger.e("Heartbeat error", e)
            }
            delay(30_000) // 30 seconds
        }
    }

    /**
     * Poll for tasks every 60 seconds.
     */
    private suspend fun taskPollingLoop(nodeId: String) {
        while (!isStopped) {
            try {
                val taskResponse = taskApi.getNextTask()
                if (taskResponse.isSuccessful) {
                    val task = taskResponse.body()
                    if (task != null) {
                        Logger.i("Task received: ${task.id} (type: ${task.type})")
                        // Runs inline, so the next poll waits for this task to finish plus the
                        // full 60 s delay.
                        executeTask(task.id)
                    } else {
                        Logger.d("No tasks available")
                    }
                } else {
                    Logger.e("Task polling failed: ${taskResponse.code()} ${taskResponse.message()}")
                }
            } catch (e: Exception) {
                Logger.e("Task polling error", e)
            }
            delay(60_000) // 60 seconds
        }
    }

    /**
     * Send metrics every 60 seconds with real system data.
     */
    private suspend fun metricsLoop(nodeId: String) {
        // Wait a bit for ResourceMonitor to populate the first snapshot
        delay(5_000)
        // The 5 s initial wait gives the 2 s monitor interval time to publish a first snapshot.
        while (!isStopped) {
            try {
                val systemLoad = latestSystemLoad
                if (systemLoad != null) {
                    // Integer division truncates. For example, 3_221_225_472 RAM bytes / 1_048_576
                    // gives 3072 MB, and 6_442_450_944 storage bytes / 1_073_741_824 gives 6 GB.
                    // 1.9 GB would report as 1. The GB divisor, 1_073_741_824, still fits in Int.
                    val metricsRequest = NodeMetricsRequest(
                        cpu_usage_percent = systemLoad.cpuUsagePercent,
                        ram_usage_mb = (systemLoad.ramUsedBytes / (1024 * 1024)).toInt(),
                        storage_usage_gb = (systemLoad.storageUsedBytes / (1024 * 1024 * 1024)).toInt(),
                        network_upload_kbps = systemLoad.networkUploadKbps,
                        network_download_kbps = systemLoad.networkDownloadKbps,
                        battery_percent = systemLoad.batteryPercent,
                    )
                    val response = nodeApi.sendMetrics(nodeId, metricsRequest)
                    if (response.isSuccessful) {
                        Logger.d("Metrics sent successfully for node $nodeId")
                    } else {
                        Logger.e("Metrics failed: ${response.code()} ${response.message()}")
                    }
                } else {
                    Logger.d("Metrics skipped: system load not available yet")
                }
            } catch (e: Exception) {
                Logger.e("Metrics error", e)
            }
            delay(60_000) // 60 seconds
        }
    }

    /**
     * Execute a task:
     * 1. Mark the task as started
     * 2. Execute task via TaskExecutor (local processing)
     * 3. Upload results
     * 4. On failure: Report task failure
     */
    private suspend fun executeTask(taskId: String) {
        // All exceptions are caught here and in the nested failure report, so executeTask never
        // throws. This keeps the polling loop and the push collector alive after a bad task.
        try {
            // Mark task as started
            val startResponse = taskApi.startTask(taskId)
            if (!startResponse.isSuccessful) {
                Logger.e("Failed to start task $taskId: ${startResponse.code()}")
                // Returns without calling failTask, so a rejected start leaves no failure report.
                return
            }
            Logger.i("Task $taskId started")

            // Get the started task's own details for execution
            val taskResponse = taskApi.getTaskStatus(taskId)
            // A null body, including the body of a non-successful response, takes the fallback
            // branch and reports failure.
            val taskDetails = taskResponse.body()
            if (taskDetails != null) {
                // Build a domain Task for the executor
                val task = Task(
                    id = taskDetails.id,
                    type = TaskType.valueOf(taskDetails.type.uppercase()),
                    payload = taskDetails.payload,
                    priority = taskDetails.priority,
                )

                // Execute the task using the TaskExecutor
                val executionResult = taskExecutor.execute(task)

                // Upload actual results to the coordinator
                val result = mapOf(
                    "status" to if (executionResult.success) "completed" else "failed",
                    "execution_time_ms" to executionResult.executionTimeMs,
                    "data" to (executionResult.data ?: emptyMap()),
                    "error" to (executionResult.error ?: ""),
                )

                // executeTask only records the executor's success or failure in the status field.
                // A non-successful completeTask response is logged, not retried.
                val completeResponse = taskApi.completeTask(
                    taskId = taskId,
                    request = TaskCompleteRequest(result = result),
                )
                if (completeResponse.isSuccessful) {
                    Logger.i("Task $taskId completed successfully")
                } else {
                    Logger.e("Failed to complete task $taskId: ${completeResponse.code()}")
                }
            } else {
                // Fallback: nothing was executed, so report the task as failed
                taskApi.failTask(
                    taskId = taskId,
                    request = TaskFailRequest(error = "Task details not available"),
                )
                Logger.e("Task $taskId failed (no details available)")
            }
        } catch (e: Exception) {
            Logger.e("Task execution error for task $taskId", e)
            // Report task failure
            try {
                // Exceptions with no message, including an IllegalArgumentException from
                // TaskType.valueOf on an unknown type string, are reported as "Unknown error".
                val errorMessage = e.message ?: "Unknown error"
                taskApi.failTask(
                    taskId = taskId,
                    request = TaskFailRequest(error = errorMessage),
                )
                Logger.i("Task $taskId marked as failed")
            } catch (failError: Exception) {
                Logger.e("Failed to report task failure for $taskId", failError)
            }
        }
    }
}
