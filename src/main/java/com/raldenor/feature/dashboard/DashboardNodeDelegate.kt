package com.raldenor.feature.dashboard

import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.common.util.Logger
import com.raldenor.domain.device.repository.DeviceRepository
import com.raldenor.domain.device.service.NodeServiceController
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.SecurityRepository
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase
import com.raldenor.feature.dashboard.data.DashboardRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles node lifecycle management for the dashboard.
 */
class DashboardNodeDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<DashboardState>,
    private val effect: Channel<DashboardEffect>,
    private val deviceRepository: DeviceRepository,
    private val serverRepository: ServerRepository,
    private val nodeServiceController: NodeServiceController,
    private val dashboardRepository: DashboardRepository,
    private val generateServerCredentialsUseCase: GenerateServerCredentialsUseCase,
    private val securityRepository: SecurityRepository,
    private val nodeConfigRepository: NodeConfigRepository
) {
    companion object {
        private const val TAG = "DashboardNodeDelegate"
        private const val TRANSITION_POLL_INTERVAL_MS = 10_000L
        private const val TRANSITION_MAX_ATTEMPTS = 5
    }

    private var transitionTimeoutJob: Job? = null

    /**
     * Starts the node: generates credentials if missing, registers with the backend if
     * needed, starts the foreground service, and polls for RUNNING status.
     */
    fun startNode() {
        // STARTING is set before the coroutine runs. The polling loop and any watchdog then see
        // STARTING from the first check.
        state.update { it.copy(nodeStatus = NodeStatus.STARTING) }

        scope.launch {
            try {
                // Generate credentials if not exists
                if (!generateServerCredentialsUseCase.hasCredentials()) {
                    Logger.i("No credentials found, generating...", TAG)
                    // A failure here goes to the outer catch, which sets ERROR and shows the
                    // mapped message.
                    generateServerCredentialsUseCase.invoke().getOrThrow()
                    Logger.i("Local credentials generated", TAG)
                }

                // Get current config
                val config = nodeConfigRepository.getConfig()
                val currentNodeId = config?.nodeId

                // If node is already registered with backend (ID without the local "pn-" prefix), skip registration
                if (currentNodeId != null && !currentNodeId.startsWith("pn-")) {
                    Logger.i("Node already registered: $currentNodeId", TAG)
                } else {
                    // Register node with backend and get its ID
                    Logger.i("Registering node with backend (current: $currentNodeId)...", TAG)

                    // Get device info from repository
                    val deviceInfo = deviceRepository.scanDevice()
                    // Used only when no ID is stored; the suffix is the current epoch time in
                    // milliseconds.
                    val localNodeId = currentNodeId ?: "device-${System.currentTimeMillis()}"

                    val registration = dashboardRepository.registerNode(
                        deviceId = localNodeId, // pass existing or generate a new local ID
                        name = "RaldeNor-${deviceInfo.deviceModel}",
                        cpuCores = deviceInfo.cpuCores,
                        ramMb = (deviceInfo.totalRamBytes / (1024 * 1024)).toInt(),
                        storageGb = (deviceInfo.totalStorageBytes / (1024 * 1024 * 1024)).toInt()
                    ).getOrThrow()

                    // Save the real backend node ID
                    nodeConfigRepository.saveNodeId(registration)
                    Logger.i("Node registered with backend: $registration", TAG)
                }

                try {
                    nodeServiceController.startService()
                } catch (e: CancellationException) {
                    // The imported java.util.concurrent.CancellationException is the type that
                    // coroutine cancellation throws on the JVM. Without this rethrow, the generic
                    // catch below would swallow cancellation and mark the node ERROR.
                    throw e // Never catch cancellation
                } catch (e: Exception) {
                    Logger.e("Failed to start foreground service", e, TAG)
                    state.update { it.copy(nodeStatus = NodeStatus.ERROR) }
                    effect.send(DashboardEffect.ShowError("Failed to start service: ${e.message}"))
                    // Polling is skipped because the status is already ERROR.
                    return@launch
                }

                // Poll for RUNNING status up to 15 seconds. On timeout only a warning is shown;
                // state will update when the server actually starts.
                var started = false
                // This loop only reads state. RUNNING or ERROR must be written by another path, or
                // the loop runs all 30 rounds.
                for (i in 0 until 30) { // 30 iterations x 500ms = 15 seconds
                    delay(500)
                    if (state.value.nodeStatus == NodeStatus.RUNNING) {
                        started = true
                        break
                    }
                    // If node-status already ERROR, stop waiting
                    if (state.value.nodeStatus == NodeStatus.ERROR) break
                }

                // Server still STARTING after the timeout — showing a warning is enough.
                if (!started && state.value.nodeStatus == NodeStatus.STARTING) {
                    Logger.w("Server did not start within 15s, status: ${state.value.nodeStatus}", TAG)
                    effect.send(DashboardEffect.ShowSnackbar("Server is taking longer than expected..."))
                }
            } catch (e: CancellationException) {
                // Same reason as the inner rethrow: cancelling the scope must not end up as an
                // ERROR status or an error message.
                throw e
            } catch (e: Exception) {
                Logger.e("Failed to start node", e, TAG)
                state.update { it.copy(nodeStatus = NodeStatus.ERROR) }
                effect.send(DashboardEffect.ShowError("${buildStartNodeError(e)}"))
            }
        }
    }

    /**
     * Stops the node via the foreground service controller.
     */
    fun stopNode() {
        state.update { it.copy(nodeStatus = NodeStatus.STOPPING) }
        // Status stays STOPPING until something else writes a new status.
        nodeServiceController.stopService()
    }

    /**
     * Starts a watchdog coroutine that polls node status during transitions.
     * Emits an error if status doesn't update after [TRANSITION_MAX_ATTEMPTS].
     */
    fun startTransitionWatchdog() {
        // Only one watchdog may run. An older one left alive could still set ERROR after a newer
        // transition has already finished.
        transitionTimeoutJob?.cancel()
        transitionTimeoutJob = scope.launch {
            var attempts = 0
            // Status is first checked 10 s after the watchdog starts. ERROR is set only after 5
            // checks, about 50 s, all in STARTING or STOPPING.
            while (attempts < TRANSITION_MAX_ATTEMPTS) {
                delay(TRANSITION_POLL_INTERVAL_MS)
                attempts++
                val currentStatus = state.value.nodeStatus
                // Any other status ends the watchdog quietly, including ERROR set elsewhere.
                if (currentStatus != NodeStatus.STARTING && currentStatus != NodeStatus.STOPPING) {
                    return@launch
                }
            }
            state.update { it.copy(nodeStatus = NodeStatus.ERROR) }
            effect.send(DashboardEffect.ShowError("Не удалось получить статус ноды. Попробуйте обновить."))
        }
    }

    /**
     * Loads "My Server" data: API Key and local IP address.
     */
    fun loadMyServerState() {
        scope.launch {
            // Both values are fetched in turn, then written in one update. The lambda merges them
            // into the latest state, so other fields changed meanwhile are kept.
            val apiKey = securityRepository.getNodeApiKey()
            val ip = serverRepository.getLocalIpAddress()

            state.update {
                it.copy(
                    myServerState = it.myServerState.copy(
                        apiKey = apiKey,
                        localIpAddress = ip
                    )
                )
            }
        }
    }

    /**
     * Observes node config changes (nodeId, serverPort) and updates UI state.
     */
    fun observeNodeConfig() {
        scope.launch {
            // This collect runs for the life of the scope. A null config clears nodeId and falls
            // back to port 8443.
            nodeConfigRepository.observeConfig().collect { config ->
                state.update {
                    it.copy(
                        myServerState = it.myServerState.copy(
                            nodeId = config?.nodeId,
                            serverPort = config?.serverPort ?: 8443
                        )
                    )
                }
            }
        }
    }

    /**
     * Generates local credentials (nodeId + apiKey) and saves them.
     */
    fun generateServerCredentials() {
        scope.launch {
            state.update {
                it.copy(myServerState = it.myServerState.copy(isGenerating = true))
            }

            // isGenerating is reset on both success and failure, so the UI never stays in the
            // generating state.
            generateServerCredentialsUseCase.invoke().fold(
                onSuccess = { credentials ->
                    state.update {
                        it.copy(
                            myServerState = it.myServerState.copy(
                                nodeId = credentials.nodeId,
                                apiKey = credentials.apiKey,
                                isGenerating = false
                            )
                        )
                    }
                    effect.send(DashboardEffect.ShowSnackbar("Credentials generated"))
                },
                onFailure = {
                    state.update {
                        it.copy(myServerState = it.myServerState.copy(isGenerating = false))
                    }
                    effect.send(DashboardEffect.ShowError("Failed to generate credentials"))
                }
            )
        }
    }

    /**
     * Copies the Node ID to the clipboard.
     */
    fun copyNodeId() {
        // The value is read before launching. When it is null, neither the copy nor the snackbar
        // effect is sent.
        val nodeId = state.value.myServerState.nodeId ?: return
        scope.launch {
            effect.send(DashboardEffect.CopyToClipboard(nodeId))
            effect.send(DashboardEffect.ShowSnackbar("Node ID copied"))
        }
    }

    /**
     * Copies the API Key to the clipboard.
     */
    fun copyApiKey() {
        val apiKey = state.value.myServerState.apiKey ?: return
        scope.launch {
            effect.send(DashboardEffect.CopyToClipboard(apiKey))
            effect.send(DashboardEffect.ShowSnackbar("API Key copied"))
        }
    }

    /**
     * Copies the full server address to the clipboard.
     */
    fun copyServerAddress() {
        val address = state.value.myServerState.fullServerAddress ?: return
        scope.launch {
            effect.send(DashboardEffect.CopyToClipboard(address))
            effect.send(DashboardEffect.ShowSnackbar("Server address copied"))
        }
    }

    /**
     * Builds a user-friendly error message for start-node failures.
     */
    private fun buildStartNodeError(error: Throwable): String {
        // A null message falls through to the last branch as "Failed to start node: Unknown
        // error".
        val message = error.message ?: "Unknown error"
        // The first match wins. A message containing both "permission" and "timeout" gets the
        // permission text. Matching uses only the message text, not the exception type.
        return when {
            message.contains("FOREGROUND_SERVICE", ignoreCase = true) ||
                message.contains("ForegroundServiceStartNotAllowedException", ignoreCase = true) ->
                "Cannot start background service. Check battery optimization settings."
            message.contains("SecurityException", ignoreCase = true) ||
                message.contains("permission", ignoreCase = true) ->
                "Missing required permission. Check app settings."
            message.contains("timeout", ignoreCase = true) ||
                message.contains("timed out", ignoreCase = true) ->
                "Node startup timed out. Please try again."
            else ->
                "Failed to start node: $message"
        }
    }
}
