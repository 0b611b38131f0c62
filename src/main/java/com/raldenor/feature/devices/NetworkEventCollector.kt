/*
 * Reacts to connectivity events by pausing online devices when the network is lost or switches to
 * mobile data that the user does not allow, and resuming them when a usable network returns. It
 * runs inside DevicesViewModel, reading its networkPrefs snapshot and state, calling its pause and
 * resume methods and its notifier. It records which devices it paused, so that only those are
 * resumed later.
 */
package com.raldenor.feature.devices

import com.raldenor.core.connectivity.model.ConnectionEvent
import com.raldenor.core.connectivity.model.NetworkState
import kotlinx.coroutines.flow.FlowCollector

class NetworkEventCollector(
    private val viewModel: DevicesViewModel
) : FlowCollector<ConnectionEvent> {

    override suspend fun emit(event: ConnectionEvent) {
        with(viewModel) {
        // Preferences are read once per event from the eagerly started flow, so very early events
        // see its defaults.
        val prefs = networkPrefs.value

        when (event) {
            is ConnectionEvent.NetworkLost -> {
                // Only devices currently RUNNING or STARTING are paused; if there are none, state
                // is untouched and no notification is shown.
                val onlineIds = getOnlineDeviceIds()
                if (onlineIds.isNotEmpty()) {
                    onlineIds.forEach { deviceId ->
                        pauseDevice(deviceId)
                    }
                    // Devices are marked auto-paused right after the pause requests are launched,
                    // without waiting for them to succeed; the set replaces any earlier one rather
                    // than adding to it.
                    _state.value = _state.value.copy(
                        isAutoPaused = true,
                        autoPausedDeviceIds = onlineIds.toSet()
                    )
                    networkNotifier.showWiFiLostNotification(false, -1)
                }
            }
            is ConnectionEvent.NetworkTypeChanged -> {
                // A type change pauses devices only when the new network is mobile and mobile data
                // is not allowed; every other change is ignored.
                if (event.to.isMobile && !prefs.allowMobileData) {
                    val onlineIds = getOnlineDeviceIds()
                    if (onlineIds.isNotEmpty()) {
                        onlineIds.forEach { deviceId ->
                            pauseDevice(deviceId)
                        }
                        _state.value = _state.value.copy(
                            isAutoPaused = true,
                            autoPausedDeviceIds = onlineIds.toSet()
                        )
                        networkNotifier.showWiFiLostNotification(true, -1)
                    }
                }
            }
            is ConnectionEvent.NetworkAvailable -> {
                if (_state.value.isAutoPaused) {
                    // Don't resume if wifiOnly is enabled and we're on mobile
                    if (prefs.wifiOnly && event.type.isMobile) {
                        // Returning leaves emit, so devices stay paused until a later
                        // NetworkAvailable passes these checks.
                        return
                    }
                    // Don't resume if current SSID is not in trusted list
                    // (only applies when trustedSsids is configured and wifiOnly is enabled)
                    if (prefs.wifiOnly) {
                        val networkState = networkMonitor.networkState.value
                        val currentSsid = (networkState as? NetworkState.Connected)?.ssid
                        // An unknown SSID or an empty trusted list lets resuming go ahead; only a
                        // known SSID outside a non-empty trusted list blocks it.
                        if (prefs.trustedSsids.isNotEmpty() && currentSsid != null && currentSsid !in prefs.trustedSsids) {
                            return
                        }
                    }
                    // Only the ids this collector paused are resumed, and then the flag and the
                    // set are cleared.
                    _state.value.autoPausedDeviceIds.forEach { deviceId ->
                        resumeDevice(deviceId)
                    }
                    _state.value = _state.value.copy(
                        isAutoPaused = false,
                        autoPausedDeviceIds = emptySet()
                    )
                    networkNotifier.showWorkResumedNotification()
                }
            }
            else -> Unit
        }
        }
    }
}
