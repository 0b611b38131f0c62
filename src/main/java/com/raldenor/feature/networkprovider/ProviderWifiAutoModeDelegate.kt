package com.raldenor.feature.networkprovider

import android.content.SharedPreferences
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Wi-Fi Auto Mode delegate.
 *
 * Manages automatic start/stop of the provider based on Wi-Fi connectivity.
 * Handles:
 * - toggle enable/disable (persisting to SharedPreferences)
 * - restore persisted state
 * - scheduling/unscheduling [WifiWatchWorker] for background detection
 * - real-time network observation via [NetworkMonitor]
 * - status transitions: IDLE → WAITING_WIFI → STARTING → RUNNING → SLEEPING → WAITING_WIFI
 */
class ProviderWifiAutoModeDelegate(
    private val networkMonitor: NetworkMonitor,
    private val workManager: WorkManager,
    private val prefs: SharedPreferences,
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<NetworkProviderState>,
    private val onIntent: (NetworkProviderIntent) -> Unit,
) {

    /**
     * Reads the persisted flag, which defaults to false, so nothing changes unless auto mode was
     * switched on earlier. When it is on, the status is picked from the connection type right now,
     * the watch worker is enqueued again, and on Wi-Fi the connected intent is sent.
     */
    fun restoreWifiAutoMode() {
        val wasEnabled = prefs.getBoolean(PREF_WIFI_AUTO_MODE, false)
        if (wasEnabled) {
            // On Wi-Fi the status goes to STARTING and the connected intent is sent, so the network
            // observer treats Wi-Fi as already handled.
            val isWifi = networkMonitor.getCurrentConnectionType() == NetworkConnectionType.WIFI
            state.update {
                it.copy(
                    wifiAutoModeEnabled = true,
                    wifiAutoModeStatus = if (isWifi) WifiAutoStatus.STARTING else WifiAutoStatus.WAITING_WIFI,
                )
            }
            // With the KEEP policy, a watch worker that is already enqueued under the same name
            // stays as it is, so restoring on each launch does not reset its period.
            scheduleWifiWatchWorker()
            if (isWifi) onIntent(NetworkProviderIntent.WifiAutoModeWifiConnected)
        }
    }

    /**
     * Each call starts another collector in scope, which runs until that scope is cancelled.
     * Events arriving while auto mode is off are dropped rather than queued.
     */
    fun observeNetworkForAutoMode() {
        scope.launch {
            networkMonitor.networkState.collect { netState ->
                if (!state.value.wifiAutoModeEnabled) return@collect

                // Skip processing during transient states
                if (netState is NetworkState.Transitioning || netState is NetworkState.Unstable) {
                    return@collect
                }

                // Disconnected and Connected on a non-Wi-Fi type both count as no Wi-Fi. For
                // example, status STARTING with a cellular Connected state gives isWifi false and
                // wasWifi true, so WifiAutoModeWifiLost is sent.
                val isWifi = netState is NetworkState.Connected && netState.type == NetworkConnectionType.WIFI
                val currentStatus = state.value.wifiAutoModeStatus
                // STARTING counts as already on Wi-Fi, so a repeated Wi-Fi event during startup
                // sends no second connected intent. IDLE, WAITING_WIFI and SLEEPING count as off.
                val wasWifi = currentStatus == WifiAutoStatus.RUNNING ||
                    currentStatus == WifiAutoStatus.STARTING

                if (isWifi && !wasWifi) {
                    // Wi-Fi connected — auto-start provider
                    onIntent(NetworkProviderIntent.WifiAutoModeWifiConnected)
                } else if (!isWifi && wasWifi) {
                    // Wi-Fi lost — auto-stop provider
                    onIntent(NetworkProviderIntent.WifiAutoModeWifiLost)
                }
            }
        }
    }

    fun toggleWifiAutoMode() {
        val newValue = !state.value.wifiAutoModeEnabled
        // The new value is persisted before the state changes. apply() writes asynchronously.
        prefs.edit().putBoolean(PREF_WIFI_AUTO_MODE, newValue).apply()

        if (newValue) {
            val isWifi = networkMonitor.getCurrentConnectionType() == NetworkConnectionType.WIFI
            state.update {
                it.copy(
                    wifiAutoModeEnabled = true,
                    wifiAutoModeStatus = if (isWifi) WifiAutoStatus.STARTING else WifiAutoStatus.WAITING_WIFI,
                )
            }
            scheduleWifiWatchWorker()
            if (isWifi) onIntent(NetworkProviderIntent.WifiAutoModeWifiConnected)
        } else {
            // This must be read before the update below, which resets the status to IDLE.
            val wasRunning = state.value.wifiAutoModeStatus == WifiAutoStatus.RUNNING ||
                state.value.wifiAutoModeStatus == WifiAutoStatus.STARTING
            state.update { it.copy(wifiAutoModeEnabled = false, wifiAutoModeStatus = WifiAutoStatus.IDLE) }
            workManager.cancelUniqueWork(WIFI_WATCH_WORK_NAME)
            // Providing is stopped only when auto mode had started it and it is still active. With
            // status WAITING_WIFI or SLEEPING, providing is left as it is.
            if (wasRunning && state.value.isProviding) onIntent(NetworkProviderIntent.ToggleProviding)
        }
    }

    /**
     * ToggleProviding flips providing, so it is sent only when providing is off, which keeps an
     * active provider from being stopped. RUNNING is set once the intent call returns inside the
     * coroutine, not on any later confirmation.
     */
    fun handleWifiAutoModeConnected() {
        state.update { it.copy(wifiAutoModeStatus = WifiAutoStatus.STARTING) }
        if (!state.value.isProviding) {
            scope.launch {
                onIntent(NetworkProviderIntent.ToggleProviding)
                state.update { it.copy(wifiAutoModeStatus = WifiAutoStatus.RUNNING) }
            }
        } else {
            state.update { it.copy(wifiAutoModeStatus = WifiAutoStatus.RUNNING) }
        }
    }

    /**
     * This mirrors the connected handler: SLEEPING while the toggle is sent, then WAITING_WIFI.
     * The toggle is sent only if providing is on, so providing that is already off is not switched
     * on.
     */
    fun handleWifiAutoModeLost() {
        state.update { it.copy(wifiAutoModeStatus = WifiAutoStatus.SLEEPING) }
        if (state.value.isProviding) {
            scope.launch {
                onIntent(NetworkProviderIntent.ToggleProviding)
                state.update { it.copy(wifiAutoModeStatus = WifiAutoStatus.WAITING_WIFI) }
            }
        } else {
            state.update { it.copy(wifiAutoModeStatus = WifiAutoStatus.WAITING_WIFI) }
        }
    }

    fun observeWifiWatchWorker() {
        scope.launch {
            workManager.getWorkInfosForUniqueWorkFlow(WIFI_WATCH_WORK_NAME).collect { workInfos ->
                // Periodic work never reaches SUCCEEDED and keeps no output, so the flag is read
                // from the progress that a running check reports.
                val workInfo = workInfos.firstOrNull {
                    // A list with no running item that carries the key is ignored, so runs that
                    // report no progress leave the state alone.
                    it.state == WorkInfo.State.RUNNING && "is_wifi" in it.progress.keyValueMap
                } ?: return@collect

                val isWifi = workInfo.progress.getBoolean("is_wifi", false)
                if (!state.value.wifiAutoModeEnabled) return@collect

                // A worker report starts providing only from WAITING_WIFI, so it does not override
                // STARTING, RUNNING or SLEEPING. A no-Wi-Fi report stops providing whenever it is
                // active, whatever the status.
                if (isWifi && !state.value.isProviding && state.value.wifiAutoModeStatus == WifiAutoStatus.WAITING_WIFI) {
                    handleWifiAutoModeConnected()
                } else if (!isWifi && state.value.isProviding) {
                    handleWifiAutoModeLost()
                }
            }
        }
    }

    private fun scheduleWifiWatchWorker() {
        // Fifteen minutes is the smallest interval WorkManager allows for periodic work.
        val request = PeriodicWorkRequestBuilder<WifiWatchWorker>(
            15L, TimeUnit.MINUTES,
        ).build()

        workManager.enqueueUniquePeriodicWork(
            WIFI_WATCH_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request,
        )
    }

    companion object {
        private const val PREF_WIFI_AUTO_MODE = "pref_wifi_auto_mode"
        /**
         * The same name is used to enqueue, cancel and observe the worker, so all three must use
         * it unchanged.
         */
        const val WIFI_WATCH_WORK_NAME = "wifi_watch_worker"
    }
}
