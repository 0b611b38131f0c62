/*
 * Backs a personal server screen by merging several live sources into one PersonalServerState:
 * server status, P2P status, node config, WebSocket relay connection state and relay task
 * notifications, plus the API key and local IP read once at start. Each source is collected in its
 * own viewModelScope coroutine started from init, and every write goes through _state.update. UI
 * actions arrive through onIntent, and one-shot results such as toasts, clipboard copies and the
 * battery-optimization request go out as effects. An uptime counter job is started when the server
 * reports Running and cancelled on Stopped, Error or when the ViewModel is cleared.
 */
package com.raldenor.feature.personalserver

import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.Logger
import com.raldenor.data.server.websocket.WebSocketTaskClient
import com.raldenor.domain.p2p.repository.P2PRepository
import com.raldenor.domain.server.model.ServerConfig
import com.raldenor.domain.server.model.ServerStatus
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.SecurityRepository
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.server.usecase.GenerateServerCredentialsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class PersonalServerViewModel @Inject constructor(
    private val serverRepository: ServerRepository,
    private val p2pRepository: P2PRepository,
    private val generateServerCredentialsUseCase: GenerateServerCredentialsUseCase,
    private val securityRepository: SecurityRepository,
    private val nodeConfigRepository: NodeConfigRepository,
    private val webSocketTaskClient: WebSocketTaskClient,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    companion object {
        private const val TAG = "PersonalServerViewModel"
    }

    /**
     * Several collectors write this state at the same time, so every change uses update, which
     * reads and writes in one step. A plain value assignment here could drop another collector's
     * change.
     */
    private val _state = MutableStateFlow(PersonalServerState())
    val state: StateFlow<PersonalServerState> = _state.asStateFlow()

    /**
     * Buffered, so send returns right away while there is room, and effects sent before the UI
     * starts collecting wait in the buffer. Because of receiveAsFlow, each effect goes to only one
     * collector and is not replayed.
     */
    private val _effects = Channel<PersonalServerEffect>(Channel.BUFFERED)
    val effects: Flow<PersonalServerEffect> = _effects.receiveAsFlow()

    /**
     * Holds the coroutine that counts uptime while it runs, and is null when nothing is counting.
     * startUptimeCounter and stopUptimeCounter cancel it before replacing it, so at most one
     * counter ticks.
     */
    private var uptimeJob: Job? = null

    /**
     * The collectors start in launch order, but checkBatteryOptimization runs here and nowhere
     * else. batteryOptimizationDisabled therefore keeps its value from construction, and
     * toggleServer reads that value.
     */
    init {
        observeServerStatus()
        observeP2PStatus()
        loadMyServerState()
        observeNodeConfig()
        observeWebSocketConnection()
        observeTaskNotifications()
        checkBatteryOptimization()
    }

    /**
     * Sets batteryOptimizationDisabled to true when the app is already exempt from battery
     * optimizations.
     */
    private fun checkBatteryOptimization() {
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isIgnoring = powerManager.isIgnoringBatteryOptimizations(appContext.packageName)
        _state.update { it.copy(batteryOptimizationDisabled = isIgnoring) }
    }

    /**
     * Exhaustive dispatch from UI intents to private handlers. Every handler either launches its
     * own coroutine or returns at once.
     */
    fun onIntent(intent: PersonalServerIntent) {
        when (intent) {
            PersonalServerIntent.ToggleServer -> toggleServer()
            PersonalServerIntent.RefreshStats -> refreshStats()
            PersonalServerIntent.GenerateServerCredentials -> generateServerCredentials()
            PersonalServerIntent.CopyNodeId -> copyNodeId()
            PersonalServerIntent.CopyApiKey -> copyApiKey()
            PersonalServerIntent.CopyServerAddress -> copyServerAddress()
        }
    }

    private fun observeServerStatus() {
        viewModelScope.launch {
            // The collection lasts as long as viewModelScope. Each status maps to both the
            // top-level fields and the nested myServerState, so the two stay in step.
            serverRepository.observeStatus().collect { status ->
                _state.update { currentState ->
                    when (status) {
                        is ServerStatus.Running -> {
                            // Runs inside the update lambda. A repeated Running emission cancels
                            // the old counter and starts a new one without resetting
                            // uptimeSeconds, so the count goes on from its current value.
                            startUptimeCounter()
                            currentState.copy(
                                isServerRunning = true,
                                localAddress = status.localIp,
                                port = status.port,
                                isLoading = false,
                                error = null,
                                myServerState = currentState.myServerState.copy(
                                    isServerRunning = true,
                                    localIpAddress = status.localIp,
                                    serverPort = status.port,
                                    isStartingOrStopping = false
                                )
                            )
                        }
                        is ServerStatus.Stopped -> {
                            // Only Stopped resets uptimeSeconds to 0. The Error branch stops the
                            // counter but leaves the last uptime in place.
                            stopUptimeCounter()
                            currentState.copy(
                                isServerRunning = false,
                                uptimeSeconds = 0,
                                isLoading = false,
                                error = null,
                                myServerState = currentState.myServerState.copy(isServerRunning = false, isStartingOrStopping = false)
                            )
                        }
                        is ServerStatus.Starting -> {
                            // Starting and Stopping are handled the same way. They show loading
                            // and leave isServerRunning unchanged until a final status arrives.
                            currentState.copy(
                                isLoading = true,
                                error = null,
                                myServerState = currentState.myServerState.copy(isStartingOrStopping = true)
                            )
                        }
                        is ServerStatus.Stopping -> {
                            currentState.copy(
                                isLoading = true,
                                error = null,
                                myServerState = currentState.myServerState.copy(isStartingOrStopping = true)
                            )
                        }
                        is ServerStatus.Error -> {
                            stopUptimeCounter()
                            currentState.copy(
                                isServerRunning = false,
                                isLoading = false,
                                error = status.message,
                                myServerState = currentState.myServerState.copy(isServerRunning = false, isStartingOrStopping = false)
                            )
                        }
                    }
                }
            }
        }
    }

    private fun observeP2PStatus() {
        viewModelScope.launch {
            // Copies the P2P status into state as it is, with no mapping.
            p2pRepository.observeStatus().collect { status ->
                _state.update { it.copy(p2pStatus = status) }
            }
        }
    }

    /**
     * Picks stop or start from the current snapshot of isServerRunning, not from the repository.
     * The confirmation effect is sent only after the repository call returns without throwing.
     */
    private fun toggleServer() {
        viewModelScope.launch {
            try {
                if (_state.value.isServerRunning) {
                    serverRepository.stopServer()
                    _effects.send(PersonalServerEffect.ShowSuccess("Server stopped"))
                } else {
                    // Asks the UI to request the battery exemption, but the server start does not
                    // wait for the answer.
                    if (!_state.value.batteryOptimizationDisabled) {
                        _effects.send(PersonalServerEffect.RequestDisableBatteryOptimization)
                    }
                    serverRepository.startServer(ServerConfig())
                    _effects.send(PersonalServerEffect.ShowSuccess("Server started"))
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope still stops the coroutine instead of being
                // shown as a server error.
                throw e
            } catch (e: Exception) {
                // Falls back to "Server error" when the exception has no message.
                _effects.send(PersonalServerEffect.ShowError(e.message ?: "Server error"))
            }
        }
    }

    /**
     * Each loop waits 1000 ms and then adds 1. About three seconds after Running from a reset
     * count, uptimeSeconds is 3. The wait is measured after each update, so the total can drift
     * slightly over long runs.
     */
    internal fun startUptimeCounter() {
        uptimeJob?.cancel()
        uptimeJob = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                _state.update { it.copy(uptimeSeconds = it.uptimeSeconds + 1) }
            }
        }
    }

    /**
     * Setting the reference to null after cancelling leaves no finished job to be cancelled again
     * later.
     */
    internal fun stopUptimeCounter() {
        uptimeJob?.cancel()
        uptimeJob = null
    }

    /**
     * Refreshes only localAddress. Failures are logged, and no error effect is sent.
     */
    private fun refreshStats() {
        viewModelScope.launch {
            try {
                val ip = serverRepository.getLocalIpAddress()
                // A null address keeps the last known localAddress instead of blanking it.
                if (ip != null) {
                    _state.update { it.copy(localAddress = ip) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e("Failed to get local IP address", e, TAG)
            }
        }
    }

    /**
     * A one-time load when the ViewModel is created. observeServerStatus can also write
     * localIpAddress, so whichever update runs last decides the shown value.
     */
    private fun loadMyServerState() {
        viewModelScope.launch {
            // Both values are read before a single update, so apiKey and localIpAddress appear together.
            val apiKey = securityRepository.getNodeApiKey()
            val ip = serverRepository.getLocalIpAddress()

            _state.update { currentState ->
                currentState.copy(
                    myServerState = currentState.myServerState.copy(
                        apiKey = apiKey,
                        localIpAddress = ip
                    )
                )
            }
        }
    }

    /**
     * When the config is null, nodeId is cleared and the port falls back to 8443. A Running status
     * also writes serverPort, so the later of the two updates wins.
     */
    private fun observeNodeConfig() {
        viewModelScope.launch {
            nodeConfigRepository.observeConfig().collect { config ->
                _state.update { currentState ->
                    currentState.copy(
                        myServerState = currentState.myServerState.copy(
                            nodeId = config?.nodeId,
                            serverPort = config?.serverPort ?: 8443
                        )
                    )
                }
            }
        }
    }

    /**
     * isGenerating is set before the use case runs and cleared in both branches, so the progress
     * indicator ends whether the call succeeds or fails.
     */
    private fun generateServerCredentials() {
        viewModelScope.launch {
            _state.update { currentState ->
                currentState.copy(
                    myServerState = currentState.myServerState.copy(isGenerating = true)
                )
            }

            val result = generateServerCredentialsUseCase()
            if (result.isSuccess) {
                // getOrThrow is reached only after isSuccess is true, so here it returns the
                // credentials and does not throw.
                val credentials = result.getOrThrow()
                _state.update { currentState ->
                    currentState.copy(
                        myServerState = currentState.myServerState.copy(
                            nodeId = credentials.nodeId,
                            apiKey = credentials.apiKey,
                            isGenerating = false
                        )
                    )
                }
                _effects.send(PersonalServerEffect.ShowSuccess("Credentials generated"))
            } else {
                _state.update { currentState ->
                    currentState.copy(
                        myServerState = currentState.myServerState.copy(isGenerating = false)
                    )
                }
                // Shows a fixed message, and the failure's exception is not passed on.
                _effects.send(PersonalServerEffect.ShowError("Failed to generate credentials"))
            }
        }
    }

    private fun copyNodeId() {
        // Returns without sending anything when no nodeId is known. The clipboard effect and the
        // success message are sent in order from one coroutine, so the UI receives them in that
        // order.
        val nodeId = _state.value.myServerState.nodeId ?: return
        viewModelScope.launch {
            _effects.send(PersonalServerEffect.CopyToClipboard(nodeId))
            _effects.send(PersonalServerEffect.ShowSuccess("Node ID copied"))
        }
    }

    private fun copyApiKey() {
        // Same pattern as copyNodeId. A null apiKey means no effect is sent at all.
        val apiKey = _state.value.myServerState.apiKey ?: return
        viewModelScope.launch {
            _effects.send(PersonalServerEffect.CopyToClipboard(apiKey))
            _effects.send(PersonalServerEffect.ShowSuccess("API Key copied"))
        }
    }

    private fun copyServerAddress() {
        // A null fullServerAddress leaves the clipboard untouched and shows no message.
        val address = _state.value.myServerState.fullServerAddress ?: return
        viewModelScope.launch {
            _effects.send(PersonalServerEffect.CopyToClipboard(address))
            _effects.send(PersonalServerEffect.ShowSuccess("Server address copied"))
        }
    }

    private fun observeWebSocketConnection() {
        viewModelScope.launch {
            // wsRelayConnected is true only for Connected. Error, Reconnecting, NodeNotFound and
            // any other state set it to false before the matching log line is written.
            webSocketTaskClient.connectionState.collect { connectionState ->
                val isConnected = connectionState is WebSocketTaskClient.ConnectionState.Connected
                _state.update { it.copy(wsRelayConnected = isConnected) }
                when (connectionState) {
                    is WebSocketTaskClient.ConnectionState.Connected -> {
                        Logger.i("WebSocket relay connected", TAG)
                    }
                    is WebSocketTaskClient.ConnectionState.Error -> {
                        Logger.e("WebSocket relay error: ${connectionState.message}", null, TAG)
                    }
                    is WebSocketTaskClient.ConnectionState.Reconnecting -> {
                        Logger.d("WebSocket relay reconnecting (attempt ${connectionState.attempt})", TAG)
                    }
                    is WebSocketTaskClient.ConnectionState.NodeNotFound -> {
                        Logger.w("WebSocket relay: node not found in backend (404) — re-registration needed", TAG)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun observeTaskNotifications() {
        viewModelScope.launch {
            // Each notification replaces lastReceivedTaskId, so only the most recent task id is
            // kept, and each one sends a success effect with the task type.
            webSocketTaskClient.taskNotifications.collect { notification ->
                Logger.i("Received task via WebSocket relay: ${notification.taskId}", TAG)
                _state.update { it.copy(lastReceivedTaskId = notification.taskId) }
                _effects.send(PersonalServerEffect.ShowSuccess("New task received: ${notification.type}"))
            }
        }
    }

    /**
     * viewModelScope is cancelled when the ViewModel is cleared. Calling stopUptimeCounter here
     * also sets the job reference to null.
     */
    override fun onCleared() {
        super.onCleared()
        stopUptimeCounter()
    }
}
