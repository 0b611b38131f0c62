package com.raldenor.core.connectivity.manager

import com.raldenor.core.connectivity.model.ConnectionEvent
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Manages the connection lifecycle during network transitions.
 *
 * Singleton that sits between NetworkMonitor and registered connection handlers.
 * Handles:
 * - Network type transitions
 * - IP address change detection
 * - Unstable WiFi detection
 * - Coordinated reconnection across all registered handlers
 */
@Singleton
class ConnectionManager @Inject constructor(
    private val networkMonitor: NetworkMonitor,
) {
    /**
     * SupervisorJob keeps one failing collector from cancelling the other. Dispatchers.Default
     * lets the two collectors run at the same time on pool threads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // ── Public State ─────────────────────────────────────────────────────────

    private val _connectionState = MutableStateFlow<ConnectionManagerState>(ConnectionManagerState.Idle)

    /** Current state of the connection manager. */
    val connectionState: StateFlow<ConnectionManagerState> = _connectionState.asStateFlow()

    /**
     * While there are subscribers, up to 16 events buffer before emit suspends. With no
     * subscribers, events are dropped.
     */
    private val _reconnectEvents = MutableSharedFlow<ReconnectEvent>(extraBufferCapacity = 16)

    /** Emits reconnection events for observers. */
    val reconnectEvents: SharedFlow<ReconnectEvent> = _reconnectEvents.asSharedFlow()

    /** Current network state from the monitor. */
    val networkState: StateFlow<NetworkState>
        get() = networkMonitor.networkState

    // ── Handler Registry ─────────────────────────────────────────────────────

    private val connectionHandlers: MutableList<ConnectionHandler> = CopyOnWriteArrayList()

    // ── IP Tracking ──────────────────────────────────────────────────────────

    private var lastIpAddress: String = ""

    // ── Unstable WiFi Tracking ───────────────────────────────────────────────

    private var wifiDisconnectCount = 0
    private var lastWifiDisconnectTime = 0L

    private var isStarted = false

    // ── Lifecycle ────────────────────────────────────────────────────────────

    /**
     * Register a handler that will be notified of connection state changes.
     * Handlers are called in registration order.
     */
    fun registerHandler(handler: ConnectionHandler) {
        // Duplicates are kept, so a handler added twice is called twice per notification.
        connectionHandlers.add(handler)
    }

    /**
     * Remove a previously registered handler.
     */
    fun unregisterHandler(handler: ConnectionHandler) {
        // Only the first matching entry is removed.
        connectionHandlers.remove(handler)
    }

    /**
     * Start monitoring network changes.
     * Begins collecting NetworkState and ConnectionEvents from NetworkMonitor.
     */
    fun start() {
        // Repeated calls while started do nothing, so collectors are not launched twice.
        if (isStarted) return
        isStarted = true

        networkMonitor.startMonitoring()

        // Collect network state updates
        scope.launch {
            networkMonitor.networkState.collect { state ->
                handleNetworkStateChange(state)
            }
        }

        // Collect connection events
        scope.launch {
            networkMonitor.connectionEvents.collect { event ->
                handleConnectionEvent(event)
            }
        }
    }

    /**
     * Stop monitoring and reset the state to idle.
     */
    fun stop() {
        if (!isStarted) return
        isStarted = false

        networkMonitor.stopMonitoring()
        scope.coroutineContext.cancelChildren()
        // Stop sets Idle directly, without emitting any reconnect event.
        _connectionState.value = ConnectionManagerState.Idle
    }

    // ── Computed Properties ──────────────────────────────────────────────────

    /** The current network state as reported by the monitor. */
    val currentNetworkState: NetworkState
        get() = networkMonitor.networkState.value

    /** Whether network connectivity is available. */
    val isConnected: Boolean
        get() = networkMonitor.isConnected()

    /** The current connection type. */
    val connectionType: NetworkConnectionType
        get() = networkMonitor.getCurrentConnectionType()

    // ── Force Reconnection ───────────────────────────────────────────────────

    /**
     * Force all connection handlers to reconnect.
     *
     * Iterates through all registered handlers and calls their
     * [ConnectionHandler.onReconnectRequired] callback. Tracks success/failure
     * counts for the state machine.
     *
     * @param reason Human-readable reason for the reconnection.
     */
    suspend fun forceReconnect(reason: String) {
        // The state is set before the event is emitted, so observers of the event already see
        // Reconnecting.
        _connectionState.value = ConnectionManagerState.Reconnecting(reason)
        _reconnectEvents.emit(ReconnectEvent.ReconnectStarted(reason))

        var successCount = 0
        var failureCount = 0

        for (handler in connectionHandlers) {
            try {
                handler.onReconnectRequired(reason)
                successCount++
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                failureCount++
            }
        }

        // Update state based on results
        if (failureCount == 0) {
            // The type is read from the monitor after all handlers finish, not when the reconnect
            // began.
            _connectionState.value = ConnectionManagerState.Connected(connectionType)
            _reconnectEvents.emit(ReconnectEvent.ReconnectCompleted(successCount))
        } else {
            _connectionState.value = ConnectionManagerState.PartiallyConnected(successCount, failureCount)
            _reconnectEvents.emit(
                ReconnectEvent.ReconnectPartiallyCompleted(
                    successCount = successCount,
                    failCount = failureCount,
                ),
            )
        }
    }

    // ── Internal Handlers ────────────────────────────────────────────────────

    private suspend fun handleNetworkStateChange(state: NetworkState) {
        when (state) {
            is NetworkState.Connected -> {
                _connectionState.value = ConnectionManagerState.Connected(state.type)

                // Detect IP address change
                if (lastIpAddress.isNotEmpty() && state.ipAddress != lastIpAddress) {
                    // This suspends the state collector until every handler finishes. It also
                    // replaces the Connected state set above with the reconnect result.
                    forceReconnect("IP address changed from $lastIpAddress to ${state.ipAddress}")
                }
                lastIpAddress = state.ipAddress

                // Reset WiFi disconnect tracking on stable connection
                if (state.type == NetworkConnectionType.WIFI && state.quality != NetworkQuality.POOR) {
                    wifiDisconnectCount = 0
                }
            }

            is NetworkState.Disconnected -> {
                _connectionState.value = ConnectionManagerState.Disconnected
                _reconnectEvents.emit(ReconnectEvent.NetworkLost)
            }

            is NetworkState.Transitioning -> {
                _connectionState.value = ConnectionManagerState.Transitioning(state.from, state.to)
            }

            is NetworkState.Unstable -> {
                _connectionState.value = ConnectionManagerState.Unstable(
                    type = state.type,
                    disconnectCount = state.disconnectCount,
                )

                if (state.type == NetworkConnectionType.WIFI) {
                    handleUnstableWifi(state.disconnectCount)
                }
            }
        }
    }

    private suspend fun handleConnectionEvent(event: ConnectionEvent) {
        when (event) {
            is ConnectionEvent.NetworkTypeChanged -> {
                _connectionState.value = ConnectionManagerState.Transitioning(event.from, event.to)
            }

            is ConnectionEvent.IpChanged -> {
                forceReconnect("IP changed: ${event.oldIp} → ${event.newIp}")
            }

            is ConnectionEvent.NetworkLost -> {
                if (event.type == NetworkConnectionType.WIFI) {
                    trackWifiDisconnect()
                }
                // NetworkLost is emitted for every connection type, not just WiFi.
                _reconnectEvents.emit(ReconnectEvent.NetworkLost)
            }

            is ConnectionEvent.NetworkAvailable -> {
                _reconnectEvents.emit(
                    ReconnectEvent.NetworkAvailable(
                        type = event.type,
                        quality = event.quality,
                    ),
                )
            }

            is ConnectionEvent.QualityChanged -> {
                _reconnectEvents.emit(
                    ReconnectEvent.QualityChanged(
                        oldQuality = event.oldQuality,
                        newQuality = event.newQuality,
                    ),
                )

                // Notify handlers of significant quality degradation
                if (isSignificantDegradation(event.oldQuality, event.newQuality)) {
                    // Handlers are called in registration order, after the QualityChanged event
                    // has been emitted.
                    for (handler in connectionHandlers) {
                        handler.onQualityDegraded(event.newQuality)
                    }
                }
            }

            is ConnectionEvent.ConnectionUnstable -> {
                _reconnectEvents.emit(ReconnectEvent.UnstableWifiDetected(disconnectCount = event.disconnectCount))
            }

            is ConnectionEvent.ConnectionStabilized -> {
                // Connection recovered from unstable state
                _connectionState.value = ConnectionManagerState.Connected(event.type)
            }
        }
    }

    // ── Unstable WiFi Detection ──────────────────────────────────────────────

    private fun trackWifiDisconnect() {
        val now = System.currentTimeMillis()
        // Reset counter if last disconnect was more than 1 minute ago
        if (now - lastWifiDisconnectTime > 60_000) {
            wifiDisconnectCount = 0
        }
        wifiDisconnectCount++
        lastWifiDisconnectTime = now
    }

    private suspend fun handleUnstableWifi(disconnectCount: Int) {
        // The event fires only at 3 or more disconnects, but handlers below are notified on every
        // Unstable WiFi state.
        if (disconnectCount >= UNSTABLE_WIFI_THRESHOLD) {
            _reconnectEvents.emit(ReconnectEvent.UnstableWifiDetected(disconnectCount))
        }

        // Notify handlers of the unstable network
        for (handler in connectionHandlers) {
            handler.onUnstableNetwork(NetworkConnectionType.WIFI, disconnectCount)
        }
    }

    /**
     * This relies on NetworkQuality's declaration order, where a higher ordinal means worse
     * quality. Only a worsening counts. Ordinal 0 to 2 is true, 2 to 0 is false, and 1 to 2 is
     * false.
     */
    private fun isSignificantDegradation(oldQuality: NetworkQuality, newQuality: NetworkQuality): Boolean {
        val oldOrdinal = oldQuality.ordinal
        val newOrdinal = newQuality.ordinal
        // A change of two or more steps in ordinal counts as significant
        return newOrdinal - oldOrdinal >= 2
    }

    companion object {
        /** Disconnect count at which unstable WiFi is reported. */
        private const val UNSTABLE_WIFI_THRESHOLD = 3
    }
}
