/*
 * Holds the device screen's state and turns each DevicesIntent into repository calls, writing
 * results into one DevicesState flow and one-off messages into a buffered effect channel. Most
 * handlers launch a coroutine in viewModelScope, set a loading flag, then clear it and store data
 * or an error key taken from the returned Result. Loading the device list and creating a pairing
 * code go through a 15-second timeout wrapper that turns a timeout into a failed Result. The stats
 * request, the pairing countdown and the live status stream each keep one job that is cancelled
 * before a new one starts. Connectivity events go to NetworkEventCollector, which reads
 * networkPrefs and calls back into the pause and resume methods.
 */
package com.raldenor.feature.devices

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.common.notification.NetworkNotifier
import com.raldenor.core.connectivity.model.ConnectionEvent
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.network.api.DeviceNetworkSettingsDto
import com.raldenor.feature.devices.data.DevicesRepository
import com.raldenor.feature.devices.data.PairingCodeForeignUserException
import com.raldenor.feature.devices.data.PairingCodeInvalidException
import com.raldenor.feature.devices.data.TooManyPairingAttemptsException
import com.raldenor.feature.devices.data.TooManyPairingCodesException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Time limit for the top-level helper below; inside DevicesViewModel the private companion
 * constant of the same name and value takes precedence by scope.
 */
private const val REQUEST_TIMEOUT_MS = 15_000L
private const val TAG = "DevicesViewModel"

/**
 * Runs [block] and returns its result, failing if it takes longer than [REQUEST_TIMEOUT_MS].
 */
internal suspend fun <T> runRequestWithTimeout(block: suspend () -> T): T =
    withTimeout(REQUEST_TIMEOUT_MS) {
        // On timeout this throws a TimeoutCancellationException instead of returning a value;
        // calls inside DevicesViewModel that pass a label resolve to the class's own variant,
        // which returns a failed Result instead.
        block()
    }

/**
 * Hilt supplies the repository, connectivity monitor, preferences and notifier; userPreferences is
 * only read to build networkPrefs and is not kept as a property.
 */
@HiltViewModel
class DevicesViewModel @Inject constructor(
    internal val repository: DevicesRepository,
    internal val networkMonitor: NetworkMonitor,
    userPreferences: UserPreferences,
    internal val networkNotifier: NetworkNotifier
) : ViewModel() {

    /**
     * Single source of UI state, updated by reading _state.value and storing a copy; it is
     * internal so NetworkEventCollector can also write the auto-pause fields.
     */
    internal val _state = MutableStateFlow(DevicesState())
    val state: StateFlow<DevicesState> = _state.asStateFlow()

    /**
     * Carries one-off events such as errors and pairing success; BUFFERED lets send queue events
     * while nobody collects, and receiveAsFlow hands each event to a single collector instead of
     * replaying it.
     */
    internal val _effect = Channel<DevicesEffect>(Channel.BUFFERED)
    val effect: Flow<DevicesEffect> = _effect.receiveAsFlow()

    /**
     * At most one pairing countdown, status stream and stats request run at a time, because each
     * job is cancelled before its replacement is stored.
     */
    private var countdownJob: Job? = null
    private var wsJob: Job? = null
    private var statsJob: Job? = null

    /**
     * Snapshot of the three connectivity preferences that NetworkEventCollector consults when
     * deciding whether to pause or resume devices.
     */
    internal data class NetworkPrefs(
        val wifiOnly: Boolean,
        val allowMobileData: Boolean,
        val trustedSsids: Set<String>
    )

    /**
     * Started eagerly so .value can be read synchronously from the collector; until the preference
     * flows emit, it reports wifiOnly false, mobile data allowed and no trusted SSIDs.
     */
    internal val networkPrefs: StateFlow<NetworkPrefs> = combine(
        userPreferences.wifiOnly,
        userPreferences.allowMobileData,
        userPreferences.trustedSsids
    ) { wifiOnly, allowMobileData, trustedSsids ->
        NetworkPrefs(wifiOnly, allowMobileData, trustedSsids)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, NetworkPrefs(false, true, emptySet()))

    /**
     * Runs after the property initializers above, so _state, the effect channel and networkPrefs
     * already exist when the first load and the network observation start.
     */
    init {
        onIntent(DevicesIntent.LoadDevices)
        observeNetworkEvents()
    }

    /**
     * Pure UI edits such as typed text or dialog visibility update state synchronously here; every
     * other intent delegates to a method that launches its own coroutine.
     */
    fun onIntent(intent: DevicesIntent) {
        when (intent) {
            is DevicesIntent.LoadDevices -> loadDevices()
            is DevicesIntent.LoadDeviceDetail -> loadDeviceDetail(intent.deviceId)
            is DevicesIntent.LoadDeviceWorkload -> loadDeviceWorkload(intent.deviceId)
            is DevicesIntent.RemoveDevice -> removeDevice(intent.deviceId)
            is DevicesIntent.CreatePairingCode -> createPairingCode()
            is DevicesIntent.UpdatePairingConfirmCode -> {
                // Only stores the typed code; confirmPairing trims and length-checks it later.
                _state.value = _state.value.copy(
                    pairingConfirmCode = intent.code
                )
            }
            is DevicesIntent.ConfirmPairing -> confirmPairing()
            is DevicesIntent.PauseDevice -> pauseDevice(intent.deviceId)
            is DevicesIntent.ResumeDevice -> resumeDevice(intent.deviceId)
            is DevicesIntent.RestartDevice -> restartDevice(intent.deviceId)
            is DevicesIntent.ConnectWebSocket -> connectWebSocket()
            is DevicesIntent.DisconnectWebSocket -> disconnectWebSocket()
            is DevicesIntent.ShowRenameDialog -> {
                _state.value = _state.value.copy(
                    renameDialogDeviceId = intent.deviceId,
                    renameText = intent.currentName
                )
            }
            is DevicesIntent.HideRenameDialog -> {
                // Closing the dialog clears both fields, so a later ConfirmRename finds no target
                // device and does nothing.
                _state.value = _state.value.copy(
                    renameDialogDeviceId = null,
                    renameText = ""
                )
            }
            is DevicesIntent.UpdateRenameText -> {
                _state.value = _state.value.copy(
                    renameText = intent.text
                )
            }
            is DevicesIntent.ConfirmRename -> confirmRename()
            is DevicesIntent.LoadNetworkSettings -> loadNetworkSettings(intent.deviceId)
            is DevicesIntent.SaveNetworkSettings -> saveNetworkSettings(intent.deviceId, intent.settings)
            is DevicesIntent.LoadDeviceStats -> loadDeviceStats(intent.deviceId, intent.period)
            is DevicesIntent.SelectStatsPeriod -> {
                // The period is stored before loading, so the selector shows the choice even if
                // the request fails or is superseded.
                _state.value = _state.value.copy(selectedStatsPeriod = intent.period)
                loadDeviceStats(intent.deviceId, intent.period)
            }
            is DevicesIntent.SubscribeDeviceReconnect -> {
                _state.value = _state.value.copy(
                    reconnectSubscriptions = _state.value.reconnectSubscriptions + intent.deviceId
                )
            }
        }
    }

    private fun loadDevices() {
        viewModelScope.launch {
            // Clears any previous error before the request, so a retry does not keep showing the
            // old failure.
            _state.value = _state.value.copy(isLoading = true, error = null)

            // Load the fleet summary; fall back to /devices on error
            val fleetResult = runRequestWithTimeout("fleet_summary") {
                repository.getFleetSummary()
            }

            // On success the fleet-level fields and the mapped device list come from one response;
            // a missing topDevice becomes an empty name.
            fleetResult
                .onSuccess { fleet ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        devices = repository.mapFleetDevices(fleet.devices),
                        fleetOnline = fleet.online,
                        fleetTotal = fleet.total,
                        fleetEarningsPerHour = fleet.totalEarningsPerHour,
                        fleetUptimePct = fleet.fleetUptimePct,
                        fleetAlerts = fleet.alerts.map { alert ->
                            FleetAlert(
                                deviceId = alert.deviceId,
                                deviceName = alert.deviceName,
                                type = alert.type,
                                message = alert.message
                            )
                        },
                        topDeviceName = fleet.topDevice?.name.orEmpty()
                    )
                }
                .onFailure { fleetEx ->
                    Log.w("DevicesViewModel", "Fleet summary failed, falling back to /devices", fleetEx)
                    // Fallback: call the /devices endpoint
                    val fallbackResult = runRequestWithTimeout("devices_list") {
                        // The fallback only refreshes devices and isLoading; fleet totals, alerts
                        // and top device keep whatever an earlier successful summary stored.
                        repository.getDevices()
                    }
                    fallbackResult
                        .onSuccess { devices ->
                            _state.value = _state.value.copy(
                                isLoading = false,
                                devices = devices
                            )
                        }
                        .onFailure { e ->
                            Log.w("DevicesViewModel", "Failed to load devices", e)
                            // Only when both requests fail does the screen get an error key in
                            // state rather than a one-off effect.
                            _state.value = _state.value.copy(
                                isLoading = false,
                                error = "error_generic"
                            )
                        }
                }
        }
    }

    private fun loadDeviceDetail(deviceId: String) {
        viewModelScope.launch {
            // No error field is reset here, because failures go out as effects instead.
            _state.value = _state.value.copy(isDetailLoading = true)

            repository.getDeviceDetail(deviceId)
                .onSuccess { device ->
                    _state.value = _state.value.copy(
                        isDetailLoading = false,
                        selectedDevice = device
                    )
                }
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to load device detail", e)
                    // The previously selected device stays in state, so the screen may still show
                    // older detail next to the error.
                    _state.value = _state.value.copy(isDetailLoading = false)
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    private fun loadDeviceWorkload(deviceId: String) {
        viewModelScope.launch {
            // Workload failures are kept in state as workloadError rather than sent as an effect,
            // so the screen can show them in place until the next load resets the field.
            _state.value = _state.value.copy(isWorkloadLoading = true, workloadError = null)
            repository.getDeviceWorkload(deviceId)
                .onSuccess { workload ->
                    _state.value = _state.value.copy(
                        isWorkloadLoading = false,
                        deviceWorkload = workload
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        isWorkloadLoading = false,
                        workloadError = "error_generic"
                    )
                }
        }
    }

    private fun loadDeviceStats(deviceId: String, period: String) {
        // Cancelling first means a quick series of period changes leaves only the last request
        // able to write results.
        statsJob?.cancel()
        statsJob = viewModelScope.launch {
            _state.value = _state.value.copy(isDeviceStatsLoading = true, statsError = null)
            repository.getDeviceStats(deviceId, period)
                .onSuccess { stats ->
                    _state.value = _state.value.copy(
                        isDeviceStatsLoading = false,
                        deviceStats = stats
                    )
                }
                .onFailure {
                    // runCatching also turns the cancellation by a newer period into a failure.
                    ensureActive()
                    // Reached only for real failures of the request that is still current.
                    _state.value = _state.value.copy(
                        isDeviceStatsLoading = false,
                        statsError = "error_generic"
                    )
                }
        }
    }

    private fun removeDevice(deviceId: String) {
        viewModelScope.launch {
            repository.removeDevice(deviceId)
                .onSuccess {
                    // The list is filtered locally instead of reloaded; an id that is not in the
                    // list leaves it unchanged.
                    _state.value = _state.value.copy(
                        devices = _state.value.devices.filter { it.id != deviceId }
                    )
                    _effect.send(DevicesEffect.DeviceRemoved)
                }
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to remove device", e)
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    private fun createPairingCode() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isPairingLoading = true, pairingError = null)

            // A timeout produces a failure with the message pairing_code timeout, which maps to
            // the generic key below.
            val codeResult = runRequestWithTimeout("pairing_code") {
                repository.createPairingCode()
            }

            codeResult
                .onSuccess { (code, expiresAt, qrPayload) ->
                    _state.value = _state.value.copy(
                        isPairingLoading = false,
                        pairingCode = code,
                        pairingExpiresAt = expiresAt,
                        qrPayload = qrPayload,
                        countdownSeconds = 600
                    )
                    // The countdown always starts at 600 seconds and is not derived from
                    // pairingExpiresAt.
                    startCountdown()
                }
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to create pairing code", e)
                    // Only the too-many-codes case gets its own key; timeouts and all other errors
                    // share error_generic.
                    val errorKey = if (e is TooManyPairingCodesException) {
                        "error_too_many_codes"
                    } else {
                        "error_generic"
                    }
                    _state.value = _state.value.copy(
                        isPairingLoading = false,
                        pairingError = errorKey
                    )
                }
        }
    }

    private suspend fun <T> runRequestWithTimeout(
        label: String,
        block: suspend () -> Result<T>
    ): Result<T> {
        // withTimeoutOrNull yields null only on timeout, because block returns a non-null Result;
        // that null becomes a failure instead of an exception, so callers handle timeouts in
        // onFailure like any other error.
        return withTimeoutOrNull(REQUEST_TIMEOUT_MS) { block() } ?: Result.failure(
            Exception("$label timeout")
        )
    }

    private companion object {
        /**
         * Shadows the top-level constant inside this class; both are 15 seconds.
         */
        const val REQUEST_TIMEOUT_MS = 15000L
    }

    private fun startCountdown() {
        // Cancelling the old loop stops two loops from each subtracting a second per tick when a
        // new code is requested.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Starting from 600, the loop runs 600 one-second ticks and then falls through to
            // expiry; if countdownSeconds is already 0 the code expires at once.
            while (_state.value.countdownSeconds > 0) {
                delay(1000L)
                _state.value = _state.value.copy(
                    countdownSeconds = _state.value.countdownSeconds - 1
                )
            }
            // Expiry blanks the code and QR payload and reuses pairingError to tell the screen the
            // code lapsed; pairingExpiresAt is left as it was.
            _state.value = _state.value.copy(
                pairingCode = "",
                qrPayload = "",
                pairingError = "code_expired"
            )
        }
    }

    private fun confirmPairing() {
        val code = _state.value.pairingConfirmCode.trim()
        // Codes shorter than six characters after trimming are ignored with no feedback; for
        // example " 12345 " trims to "12345", five characters, and returns here.
        if (code.length < 6) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isPairingConfirmLoading = true)
            repository.confirmPairing(code)
                .onSuccess {
                    _state.value = _state.value.copy(
                        isPairingConfirmLoading = false,
                        pairingConfirmCode = ""
                    )
                    // The success effect is sent before the list reload; loadDevices launches its
                    // own coroutine and does not hold up this one.
                    _effect.send(DevicesEffect.PairingSuccess)
                    // Refresh devices list
                    loadDevices()
                }
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to confirm pairing", e)
                    _state.value = _state.value.copy(isPairingConfirmLoading = false)
                    // Each known repository exception maps to its own message key; anything else,
                    // including timeouts and network errors, falls back to error_generic.
                    val errorKey = when (e) {
                        is TooManyPairingAttemptsException -> "error_too_many_attempts"
                        is PairingCodeForeignUserException -> "error_code_foreign_user"
                        is PairingCodeInvalidException -> "error_code_invalid"
                        else -> "error_generic"
                    }
                    _effect.send(DevicesEffect.ShowError(errorKey))
                }
        }
    }

    /**
     * Internal so NetworkEventCollector can call it; it launches and returns at once, so callers
     * cannot wait for the outcome, and success changes nothing in local state.
     */
    internal fun pauseDevice(deviceId: String) {
        viewModelScope.launch {
            repository.pauseDevice(deviceId)
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to pause device $deviceId", e)
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    /**
     * Same fire-and-forget pattern as pauseDevice, also called by NetworkEventCollector.
     */
    internal fun resumeDevice(deviceId: String) {
        viewModelScope.launch {
            repository.resumeDevice(deviceId)
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to resume device $deviceId", e)
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    /**
     * Only failure is reported; a successful restart leaves state untouched.
     */
    private fun restartDevice(deviceId: String) {
        viewModelScope.launch {
            repository.restartDevice(deviceId)
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to restart device $deviceId", e)
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    private fun confirmRename() {
        // Needs an open rename dialog; without a target device id the intent is ignored.
        val deviceId = _state.value.renameDialogDeviceId ?: return
        val newName = _state.value.renameText.trim()
        // A name that is empty after trimming is dropped silently and the dialog stays open.
        if (newName.isBlank()) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isRenaming = true)
            repository.renameDevice(deviceId, newName)
                .onSuccess {
                    // The new name is applied locally to the list entry and, when it is the same
                    // device, to the selected device, instead of reloading from the server.
                    _state.value = _state.value.copy(
                        isRenaming = false,
                        renameDialogDeviceId = null,
                        renameText = "",
                        devices = _state.value.devices.map { d ->
                            if (d.id == deviceId) d.copy(name = newName) else d
                        },
                        selectedDevice = _state.value.selectedDevice?.let { d ->
                            if (d.id == deviceId) d.copy(name = newName) else d
                        }
                    )
                }
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to rename device", e)
                    // The dialog stays open with the typed text, so the user can try again.
                    _state.value = _state.value.copy(isRenaming = false)
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    private fun loadNetworkSettings(deviceId: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isNetworkSettingsLoading = true)
            repository.getNetworkSettings(deviceId)
                .onSuccess { settings ->
                    _state.value = _state.value.copy(
                        isNetworkSettingsLoading = false,
                        networkSettings = settings
                    )
                }
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to load network settings", e)
                    _state.value = _state.value.copy(
                        isNetworkSettingsLoading = false
                    )
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    private fun saveNetworkSettings(deviceId: String, settings: DeviceNetworkSettingsDto) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isSavingNetworkSettings = true)
            repository.putNetworkSettings(deviceId, settings)
                .onSuccess {
                    // The settings that were sent become the stored copy; nothing is read back
                    // from the server.
                    _state.value = _state.value.copy(
                        isSavingNetworkSettings = false,
                        networkSettings = settings
                    )
                }
                .onFailure { e ->
                    Log.w("DevicesViewModel", "Failed to save network settings", e)
                    _state.value = _state.value.copy(
                        isSavingNetworkSettings = false
                    )
                    _effect.send(DevicesEffect.ShowError("error_generic"))
                }
        }
    }

    private fun observeNetworkEvents() {
        viewModelScope.launch {
            // The collector lives as long as viewModelScope and gets this view model so it can
            // read preferences and state and call pause and resume.
            networkMonitor.connectionEvents.collect(NetworkEventCollector(this@DevicesViewModel))
        }
    }

    /**
     * Devices count as online when RUNNING or STARTING in the current list, so the result is only
     * as fresh as that list.
     */
    internal fun getOnlineDeviceIds(): List<String> =
        _state.value.devices
            .filter { it.status == NodeStatus.RUNNING || it.status == NodeStatus.STARTING }
            .map { it.id }

    private fun connectWebSocket() {
        // Cancelling first keeps a single status stream when ConnectWebSocket arrives repeatedly.
        wsJob?.cancel()
        wsJob = viewModelScope.launch {
            repository.observeDeviceStatuses()
                .retryWhen { _, attempt ->
                    // Exponential backoff: min 1s, max 30s
                    val delaySeconds = minOf(1L shl attempt.toInt(), 30L)
                    // attempt counts from 0, so the waits run 1, 2, 4, 8 and 16 seconds; attempt 5
                    // would give 32 and is capped at 30.
                    delay(delaySeconds * 1000L)
                    // Returning true retries after every error, so the stream keeps reconnecting
                    // until wsJob is cancelled.
                    true
                }
                .catch { e ->
                    // Log the error without showing it to the user
                    Log.w("DevicesViewModel", "WS error: ${e.message}", e)
                }
                .collect(DevicesViewModelWsEventCollector(this@DevicesViewModel))
        }
    }

    private fun disconnectWebSocket() {
        // Setting the field to null after cancelling makes later cancels a no-op.
        wsJob?.cancel()
        wsJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the status stream when the view model is discarded.
        disconnectWebSocket()
    }
}
