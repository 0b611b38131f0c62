/*
 * Backs the network provider screen. It turns network and P2P status into one NetworkProviderState
 * flow, sends UI intents either to its own methods or to four delegates, and emits one-off effects
 * through a buffered channel. Every delegate writes the same _state and launches work in
 * viewModelScope. Delegates report effects through lambdas that send into _effects, and two of
 * them can call back in: the qualification delegate through toggleProviding and the WiFi auto-mode
 * delegate through onIntent. Construction starts monitoring, the observers and the first loads,
 * and onCleared stops the monitors and the refresh loop. Starting and stopping providing runs as
 * one ordered sequence that restores the previous state if any step throws.
 */
package com.raldenor.feature.networkprovider

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.raldenor.core.common.notification.NetworkNotifier
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import com.raldenor.core.connectivity.monitor.SpeedTester
import com.raldenor.core.connectivity.provider.CarrierInfoProvider
import com.raldenor.core.connectivity.provider.ExternalIpProvider
import com.raldenor.core.connectivity.provider.WifiInfoProvider
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalRepository
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.ProviderApi
import com.raldenor.core.network.model.marketplace.UpdateProviderSettingsRequest
import com.raldenor.domain.p2p.model.P2PStatus
import com.raldenor.domain.p2p.repository.P2PRepository
import com.raldenor.domain.server.repository.HeartbeatScheduler
import com.raldenor.domain.server.repository.NodeConfigRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Network Provider screen.
 * Manages P2P network status, provider qualification state, and node
 * participation toggles.
 *
 * Earnings, qualification, speed test and WiFi auto-mode logic live in
 * sub-delegates; this class handles lifecycle, intent dispatching,
 * and top-level state management.
 */
@HiltViewModel
class NetworkProviderViewModel @Inject constructor(
    private val p2pRepository: P2PRepository,
    private val networkMonitor: NetworkMonitor,
    private val speedTester: SpeedTester,
    private val carrierInfoProvider: CarrierInfoProvider,
    private val wifiInfoProvider: WifiInfoProvider,
    private val externalIpProvider: ExternalIpProvider,
    private val providerApi: ProviderApi,
    private val nodeApi: NodeApi,
    private val networkNotifier: NetworkNotifier,
    @ApplicationContext private val context: Context,
    private val networkPulseRepository: NetworkPulseRepository,
    private val networkJournalRepository: NetworkJournalRepository,
    private val nodeConfigRepository: NodeConfigRepository,
    private val heartbeatScheduler: HeartbeatScheduler,
) : ViewModel() {

    // ---- Local flows for extracted components ----

    val networkPulse: StateFlow<NetworkPulseData?> = networkPulseRepository.pulse
    /**
     * Both flows are exposed straight from their repositories, so pulse and journal data never
     * pass through _state and are not reset by anything in this class.
     */
    val networkJournal: StateFlow<NetworkJournalData?> = networkJournalRepository.journal

    /**
     * Private preferences store that is used only by the WiFi auto-mode delegate. This class never
     * reads it.
     */
    private val prefs = context.getSharedPreferences("network_provider_prefs", Context.MODE_PRIVATE)
    private val workManager = WorkManager.getInstance(context)

    /**
     * Single source of UI state. Every writer, including the delegates, changes it through update
     * with copy, so concurrent coroutines change fields atomically without overwriting each
     * other's edits.
     */
    private val _state = MutableStateFlow(NetworkProviderState())
    val state: StateFlow<NetworkProviderState> = _state.asStateFlow()

    /**
     * With a buffered channel, send suspends only when the buffer is full. Because it is read
     * through receiveAsFlow, each effect goes to one collector and is not replayed to later ones.
     */
    private val _effects = Channel<NetworkProviderEffect>(Channel.BUFFERED)
    val effects = _effects.receiveAsFlow()

    // ---- Sub-delegates ----

    private val earningsDelegate = ProviderEarningsDelegate(
        providerApi = providerApi,
        networkNotifier = networkNotifier,
        context = context,
        scope = viewModelScope,
        state = _state,
        onEffect = { effect -> _effects.send(effect) },
    )

    /**
     * The auto-start callback runs toggleProviding, which flips the current isProviding value and
     * does nothing while another toggle is still in progress.
     */
    private val qualificationDelegate = ProviderQualificationDelegate(
        providerApi = providerApi,
        nodeApi = nodeApi,
        context = context,
        scope = viewModelScope,
        state = _state,
        onEffect = { effect -> _effects.send(effect) },
        onAutoStartProviding = { toggleProviding() },
    )

    /**
     * Besides speed tests, this delegate handles the heartbeat, the foreground service and the
     * bandwidth monitor that toggleProviding and loadProviderSettings call into.
     */
    private val speedTestDelegate = ProviderSpeedTestDelegate(
        speedTester = speedTester,
        nodeApi = nodeApi,
        nodeConfigRepository = nodeConfigRepository,
        context = context,
        scope = viewModelScope,
        state = _state,
        onEffect = { effect -> _effects.send(effect) },
    )

    /**
     * Passing onIntent lets the delegate trigger actions through the same routing that UI intents
     * use, including the WiFi connected and lost intents handled below.
     */
    private val wifiAutoModeDelegate = ProviderWifiAutoModeDelegate(
        networkMonitor = networkMonitor,
        workManager = workManager,
        prefs = prefs,
        scope = viewModelScope,
        state = _state,
        onIntent = { intent -> onIntent(intent) },
    )

    // ---- Initialization ----

    init {
        // The init block runs after all the property initializers above, so the delegates and
        // flows already exist when it starts them.
        networkMonitor.startMonitoring()
        observeP2PStatus()
        observeNetworkState()
        wifiAutoModeDelegate.observeNetworkForAutoMode()

        // Load external IP once
        loadExternalIp()

        // Load marketplace earnings and bandwidth-sharing ads from API
        earningsDelegate.loadEarnings()
        earningsDelegate.loadBalance()
        earningsDelegate.loadAssignments()
        earningsDelegate.loadActiveServers()
        earningsDelegate.loadStats()
        // Each load launches its own coroutine, so these requests run at the same time and can
        // finish in any order. Each one writes only its own fields through update.
        loadProviderSettings()
        earningsDelegate.loadProviderAds()
        earningsDelegate.startEarningsRefresh()

        // WiFi Watch observation
        wifiAutoModeDelegate.observeWifiWatchWorker()
        // Restoring the saved auto mode comes after both WiFi observers are running, so the state
        // it restores is watched from the start.
        wifiAutoModeDelegate.restoreWifiAutoMode()

        // Marketplace Guard
        qualificationDelegate.checkCredentialStatus()
    }

    // ---- Public API ----

    fun onIntent(intent: NetworkProviderIntent) {
        // The when covers every intent variant. Most branches only forward to a delegate and
        // return without waiting.
        when (intent) {
            NetworkProviderIntent.ToggleProviding -> toggleProviding()
            NetworkProviderIntent.ProviderStart -> {
                // The single start button means different things depending on the phase. Missing,
                // rejected or revoked credentials start qualification. Ready or running toggles
                // providing.
                when (_state.value.startPhase) {
                    ProviderStartPhase.NeedCredentials,
                    ProviderStartPhase.Rejected,
                    ProviderStartPhase.Revoked -> qualificationDelegate.initiateQualification()
                    ProviderStartPhase.ReadyToStart,
                    ProviderStartPhase.Running -> toggleProviding()
                    // In these phases the button press is ignored, and state and effects stay as
                    // they are.
                    ProviderStartPhase.QualificationPending,
                    ProviderStartPhase.Suspended,
                    ProviderStartPhase.Loading,
                    ProviderStartPhase.NotEligible -> { /* no-op */ }
                }
            }
            is NetworkProviderIntent.SetMaxBandwidth -> setMaxBandwidth(intent.percent)
            NetworkProviderIntent.RunSpeedTest -> speedTestDelegate.runSpeedTest()
            NetworkProviderIntent.RefreshNetworkInfo -> refreshNetworkInfo()
            // A manual refresh reloads earnings, balance and active servers only. Assignments,
            // stats and ads keep the values from their last load.
            NetworkProviderIntent.RefreshEarnings -> {
                earningsDelegate.loadEarnings()
                earningsDelegate.loadBalance()
                earningsDelegate.loadActiveServers()
            }
            NetworkProviderIntent.ToggleNetworkInfoExpanded -> toggleNetworkInfoExpanded()
            NetworkProviderIntent.RetryAssignments -> earningsDelegate.retryAssignments()
            NetworkProviderIntent.LoadProviderAds -> earningsDelegate.loadProviderAds()
            NetworkProviderIntent.ToggleWifiAutoMode -> wifiAutoModeDelegate.toggleWifiAutoMode()
            NetworkProviderIntent.WifiAutoModeWifiConnected -> wifiAutoModeDelegate.handleWifiAutoModeConnected()
            NetworkProviderIntent.WifiAutoModeWifiLost -> wifiAutoModeDelegate.handleWifiAutoModeLost()
            NetworkProviderIntent.CheckCredentialStatus -> qualificationDelegate.checkCredentialStatus()
            NetworkProviderIntent.InitiateQualification -> qualificationDelegate.initiateQualification()
        }
    }

    /**
     * Seeds isProviding and the bandwidth limit from the server. A non-successful response or a
     * null body leaves the local defaults in place.
     */
    private fun loadProviderSettings() {
        viewModelScope.launch {
            try {
                val response = providerApi.getSettings()
                if (response.isSuccessful) {
                    response.body()?.let { settings ->
                        _state.update {
                            it.copy(
                                isProviding = settings.isActive,
                                maxBandwidthPercent = settings.bandwidthPercent.coerceIn(10, 100),
                            )
                        }
                        // The monitor starts only when the server reports the node as active, so a
                        // restored active session shows live bandwidth without the user toggling.
                        if (settings.isActive) {
                            speedTestDelegate.startBandwidthMonitor()
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Non-critical: settings load failed, local state still works
            }
        }
    }

    /**
     * Collects network states for as long as viewModelScope lives and maps each variant onto the
     * connection fields of _state.
     */
    private fun observeNetworkState() {
        viewModelScope.launch {
            networkMonitor.networkState.collect { state ->
                when (state) {
                    is NetworkState.Connected -> updateConnectedState(state)
                    is NetworkState.Disconnected -> {
                        // On disconnect only these fields are cleared. Download and upload speed,
                        // band, metered, roaming and the external IP keep their last values.
                        _state.update {
                            it.copy(
                                connectionType = NetworkConnectionType.UNKNOWN,
                                networkQuality = NetworkQuality.UNKNOWN,
                                signalStrength = 0,
                                pingMs = 0L,
                                carrierName = "",
                                internalIp = "",
                                wifiSsid = null,
                                isConnected = false,
                            )
                        }
                    }
                    is NetworkState.Unstable -> {
                        // An unstable link keeps its previous signal, ping and IP fields. Only the
                        // type is updated, and quality is forced to POOR.
                        _state.update {
                            it.copy(
                                connectionType = state.type,
                                networkQuality = NetworkQuality.POOR,
                                isConnected = true,
                            )
                        }
                    }
                    is NetworkState.Transitioning -> {
                        // While transitioning, the target type is shown at once and all other
                        // fields wait for the next Connected state.
                        _state.update {
                            it.copy(
                                connectionType = state.to,
                                isConnected = true,
                            )
                        }
                    }
                }
            }
        }
    }

    private fun updateConnectedState(state: NetworkState.Connected) {
        // The SSID comes from the state when present and otherwise from the WiFi provider. It is
        // null for any type other than WIFI.
        val resolvedSsid = if (state.type == NetworkConnectionType.WIFI) {
            state.ssid ?: wifiInfoProvider.getWifiSsid()
        } else null
        val resolvedBand = if (state.type == NetworkConnectionType.WIFI) {
            // Converts the band enum to a display label. UNKNOWN and non-WiFi connections both
            // give an empty string.
            when (wifiInfoProvider.getWifiBand()) {
                WifiInfoProvider.WifiBand.BAND_2_4_GHZ -> "2.4 GHz"
                WifiInfoProvider.WifiBand.BAND_5_GHZ -> "5 GHz"
                WifiInfoProvider.WifiBand.BAND_6_GHZ -> "6 GHz"
                WifiInfoProvider.WifiBand.UNKNOWN -> ""
            }
        } else ""
        // The carrier name is looked up for every connection type, including WiFi.
        val resolvedCarrier = carrierInfoProvider.getCarrierName()
        // Roaming is only checked off WiFi. On WiFi it is always false.
        val resolvedRoaming = if (state.type != NetworkConnectionType.WIFI) {
            carrierInfoProvider.isRoaming()
        } else false

        // A single update writes every resolved value, so collectors never see a half-updated
        // connection.
        _state.update {
            it.copy(
                connectionType = state.type,
                networkQuality = state.quality,
                signalStrength = state.signalStrength,
                pingMs = state.pingMs,
                downloadSpeedMbps = state.downloadSpeedMbps,
                uploadSpeedMbps = state.uploadSpeedMbps,
                internalIp = state.ipAddress,
                isConnected = true,
                carrierName = resolvedCarrier,
                wifiSsid = resolvedSsid,
                wifiBand = resolvedBand,
                isMetered = state.isMetered,
                isRoaming = resolvedRoaming,
            )
        }
    }

    /**
     * Runs one lookup at startup. A null result or a failure leaves externalIp as it was.
     */
    private fun loadExternalIp() {
        viewModelScope.launch {
            try {
                val ip = externalIpProvider.getExternalIp()
                if (ip != null) {
                    _state.update { it.copy(externalIp = ip) }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Non-critical: IP lookup failed, external IP stays unchanged
            }
        }
    }

    /**
     * Sets the refreshing flag before any network call so the UI can show progress. Both exit
     * paths clear it again.
     */
    private fun refreshNetworkInfo() {
        viewModelScope.launch {
            _state.update { it.copy(isNetworkInfoRefreshing = true) }
            try {
                // A null IP is skipped, but the quality check still runs. If the IP lookup throws,
                // the quality check is skipped and the catch clears the flag.
                val ip = externalIpProvider.getExternalIp()
                if (ip != null) {
                    _state.update { it.copy(externalIp = ip) }
                }
                val quality = networkMonitor.checkQualityNow()
                _state.update {
                    it.copy(networkQuality = quality, isNetworkInfoRefreshing = false)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _state.update {
                    it.copy(isNetworkInfoRefreshing = false)
                }
            }
        }
    }

    /**
     * Turns P2P status into a peer count and an error message. Connected, Disconnected and
     * Connecting clear any earlier error. Error keeps the current peer count.
     */
    private fun observeP2PStatus() {
        viewModelScope.launch {
            p2pRepository.observeStatus().collect { status ->
                when (status) {
                    is P2PStatus.Connected -> {
                        _state.update {
                            it.copy(
                                connectedPeers = it.connectedPeers.coerceAtLeast(1),
                                error = null,
                            )
                        }
                    }
                    is P2PStatus.Disconnected -> {
                        _state.update {
                            it.copy(
                                connectedPeers = 0,
                                error = null,
                            )
                        }
                    }
                    is P2PStatus.Connecting -> {
                        _state.update { it.copy(error = null) }
                    }
                    is P2PStatus.Error -> {
                        _state.update {
                            it.copy(error = status.message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts or stops providing based on the current isProviding value. The work happens inside a
     * coroutine because it calls suspending repository and delegate methods.
     */
    private fun toggleProviding() {
        viewModelScope.launch {
            // Ignores a toggle while another one is still running, for example a button press
            // during qualification auto-start.
            if (_state.value.isTogglingProvider) return@launch
            // Kept as the value to restore if any step throws.
            val wasProviding = _state.value.isProviding

            _state.update { it.copy(isTogglingProvider = true) }

            try {
                // Stop order: cancel the health checks, report offline, stop the foreground
                // service, disconnect P2P, stop the monitor, then reset the session fields.
                if (wasProviding) {
                    cancelNodeHealthWork()
                    speedTestDelegate.sendImmediateHeartbeat("offline")
                    speedTestDelegate.stopForegroundServiceIfRunning()
                    p2pRepository.disconnect()
                    speedTestDelegate.stopBandwidthMonitor()
                    _state.update {
                        it.copy(
                            isProviding = false,
                            connectedPeers = 0,
                            sessionStartTime = 0L,
                            sessionBytesShared = 0L,
                        )
                    }
                    // Persisting runs in its own coroutine. If it fails, it shows its own error
                    // and does not undo the toggle.
                    persistProviderSettings(active = false)
                    _effects.send(
                        NetworkProviderEffect.ShowSuccess(
                            context.getString(com.raldenor.core.common.R.string.provider_providing_stopped)
                        )
                    )
                } else {
                    // Each start creates a new session id and passes it only to the P2P connect
                    // call.
                    val sessionId = UUID.randomUUID().toString()
                    // State is set to providing before any network call, so the UI updates at
                    // once. The catch block restores wasProviding if a later step throws.
                    _state.update {
                        it.copy(
                            isProviding = true,
                            sessionStartTime = System.currentTimeMillis(),
                            sessionBytesShared = 0L,
                        )
                    }
                    speedTestDelegate.sendImmediateHeartbeat("active")
                    scheduleNodeHealthWork()
                    p2pRepository.connect(sessionId)
                    speedTestDelegate.startBandwidthMonitor()
                    persistProviderSettings(active = true)
                    _effects.send(
                        NetworkProviderEffect.ShowSuccess(
                            context.getString(com.raldenor.core.common.R.string.provider_providing_started)
                        )
                    )
                }

                // The toggle flag is cleared only after every step has succeeded. The catch block
                // clears it on failure.
                _state.update { it.copy(isTogglingProvider = false) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _state.update {
                    it.copy(
                        isTogglingProvider = false,
                        isProviding = wasProviding,
                    )
                }
                // Restores the monitor to match the restored isProviding, since the start branch
                // may already have started it or the stop branch may already have stopped it. A
                // failed start also takes back the "active" heartbeat that it sent first.
                if (wasProviding) speedTestDelegate.startBandwidthMonitor()
                else {
                    speedTestDelegate.stopBandwidthMonitor()
                    speedTestDelegate.sendImmediateHeartbeat("offline")
                }
                // Uses a fixed message when the exception has none.
                _effects.send(NetworkProviderEffect.ShowError(e.message ?: "Failed to toggle providing"))
            }
        }
    }

    /**
     * Clamps and stores the limit at once, for example 5 becomes 10 and 250 becomes 100, then
     * sends it to the server together with the current isProviding value.
     */
    private fun setMaxBandwidth(percent: Int) {
        val clamped = percent.coerceIn(10, 100)
        _state.update { it.copy(maxBandwidthPercent = clamped) }
        persistProviderSettings(active = _state.value.isProviding, bandwidthPercent = clamped)
    }

    /**
     * The default bandwidth value is read when the call is made, so toggleProviding sends whatever
     * limit the state holds at that moment.
     */
    private fun persistProviderSettings(active: Boolean, bandwidthPercent: Int = _state.value.maxBandwidthPercent) {
        viewModelScope.launch {
            try {
                providerApi.updateSettings(
                    UpdateProviderSettingsRequest(
                        isActive = active,
                        bandwidthPercent = bandwidthPercent,
                    )
                )
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _effects.send(NetworkProviderEffect.ShowError("Settings sync failed \u2014 will retry"))
            }
        }
    }

    private fun toggleNetworkInfoExpanded() {
        _state.update { it.copy(isNetworkInfoExpanded = !it.isNetworkInfoExpanded) }
    }

    /**
     * Used only on start. The matching cancel is called first on stop.
     */
    private fun scheduleNodeHealthWork() {
        heartbeatScheduler.schedulePeriodicHealthCheck()
    }

    private fun cancelNodeHealthWork() {
        heartbeatScheduler.cancelHealthChecks()
    }

    /**
     * Stops the bandwidth monitor, the earnings refresh and network monitoring started by this
     * class. Coroutines launched in viewModelScope are cancelled when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        speedTestDelegate.stopBandwidthMonitor()
        earningsDelegate.cancelRefresh()
        networkMonitor.stopMonitoring()
    }
}
