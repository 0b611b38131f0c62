/*
 * Tracks device battery, network and app heap memory, and publishes a combined health snapshot as
 * a StateFlow. startMonitoring registers a battery broadcast receiver that caches level and
 * charging state. It also registers a network callback that triggers refreshes, and starts a loop
 * that refreshes every 30 seconds while monitoring is on. Each refresh launches a coroutine that
 * reads the cached battery values, queries the active network and runtime memory, classifies them
 * into a HealthStatus and replaces the snapshot. The public getters only read the latest snapshot,
 * so before the first refresh they see the initial placeholder. stopMonitoring undoes the
 * registrations and lets the loop end.
 */
package com.raldenor.data.server.health

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.BatteryManager

import com.raldenor.core.common.util.Logger

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class HealthMonitor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "HealthMonitor"
        private const val UPDATE_INTERVAL_MS = 30_000L  // Update every 30 seconds
        /**
         * Battery percentages at or below which a device that is not charging counts as DEGRADED
         * (15) or CRITICAL (5); both checks use <=.
         */
        private const val LOW_BATTERY_THRESHOLD = 15
        private const val CRITICAL_BATTERY_THRESHOLD = 5
        /**
         * Compared against the truncated whole-megabyte figure from getMemoryInfo, so 100.9 MB of
         * headroom reads as 100 and counts as low.
         */
        private const val LOW_MEMORY_THRESHOLD_MB = 100L
    }

    enum class NetworkType {
        WIFI,
        CELLULAR,
        ETHERNET,
        VPN,
        NONE
    }

    enum class HealthStatus {
        HEALTHY,          // All good
        DEGRADED,         // Some issues (low battery, low memory, cellular)
        CRITICAL,         // Very low battery or no network
        UNAVAILABLE       // No usable network type
    }

    /**
     * The timestamp default is evaluated when each snapshot is built, so it records the time of
     * that refresh.
     */
    data class HealthSnapshot(
        val batteryLevel: Int,
        val isCharging: Boolean,
        val networkType: NetworkType,
        val isNetworkAvailable: Boolean,
        val availableMemoryMB: Long,
        val status: HealthStatus,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Logs failures from coroutines in scope; together with the SupervisorJob, one failed refresh
     * does not cancel the scope, so later refreshes still run.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger.e("Uncaught exception in HealthMonitor", throwable, TAG)
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)
    /**
     * Placeholder until the first refresh: full battery, no network, UNAVAILABLE.
     */
    private val _healthSnapshot = MutableStateFlow(
        HealthSnapshot(
            batteryLevel = 100,
            isCharging = false,
            networkType = NetworkType.NONE,
            isNetworkAvailable = false,
            availableMemoryMB = 0L,
            status = HealthStatus.UNAVAILABLE
        )
    )
    val healthSnapshot: StateFlow<HealthSnapshot> = _healthSnapshot.asStateFlow()

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Guards start and stop against repeated calls and is the loop's exit condition. The loop
     * checks it only after each delay, so it ends at its next wake-up, not at once.
     */
    private var isMonitoring = false
    private var batteryReceiverRegistered = false

    /**
     * Written by the battery receiver and read by refresh coroutines on IO threads; stays at 100
     * and false until the first battery broadcast arrives.
     */
    @Volatile
    private var cachedBatteryLevel = 100
    @Volatile
    private var cachedIsCharging = false

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Missing extras (-1) or a zero scale leave the previous cached level. Integer
            // division truncates: level 7 of scale 9 gives 700 / 9 = 77.
            if (level >= 0 && scale > 0) {
                cachedBatteryLevel = (level * 100 / scale)
            }

            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging, so a plugged-in device at 100 percent is not
            // treated as draining; a missing status gives false.
            cachedIsCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL
        }
    }

    /**
     * Each callback only schedules a refresh; the refresh reads the system's active network rather
     * than the network passed in.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Logger.d("Network available", TAG)
            updateHealthSnapshot()
        }

        override fun onLost(network: Network) {
            Logger.d("Network lost", TAG)
            updateHealthSnapshot()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            updateHealthSnapshot()
        }
    }

    fun startMonitoring() {
        if (isMonitoring) return
        isMonitoring = true

        Logger.i("Starting health monitoring", TAG)

        // Register battery receiver
        if (!batteryReceiverRegistered) {
            val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus = context.registerReceiver(batteryReceiver, batteryFilter)
            // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast;
            // feeding it through onReceive fills the cache at once instead of waiting for the next
            // battery change.
            batteryStatus?.let { batteryReceiver.onReceive(context, it) }
            batteryReceiverRegistered = true
        }

        // Register network callback
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)

        // Start periodic updates
        scope.launch {
            // The first pass refreshes immediately, then waits UPDATE_INTERVAL_MS between passes.
            while (isMonitoring) {
                updateHealthSnapshot()
                delay(UPDATE_INTERVAL_MS)
            }
        }
    }

    fun stopMonitoring() {
        if (!isMonitoring) return
        isMonitoring = false

        Logger.i("Stopping health monitoring", TAG)

        // Caught separately so a failure here does not skip unregistering the battery receiver.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            Logger.w("Failed to unregister network callback: ${e.message}", TAG)
        }

        if (batteryReceiverRegistered) {
            try {
                context.unregisterReceiver(batteryReceiver)
                // Cleared only on success, so after a failed unregistration startMonitoring will
                // not register the receiver again.
                batteryReceiverRegistered = false
            } catch (e: Exception) {
                Logger.w("Failed to unregister battery receiver: ${e.message}", TAG)
            }
        }
    }

    private fun updateHealthSnapshot() {
        // Returns at once. Refreshes from the loop and the network callback can run concurrently,
        // and whichever assigns last sets the snapshot.
        scope.launch {
            val (batteryLevel, isCharging) = getBatteryInfo()
            val (networkType, isNetworkAvailable) = getNetworkInfo()
            val availableMemory = getMemoryInfo()
            val status = calculateHealthStatus(batteryLevel, isCharging, networkType, isNetworkAvailable, availableMemory)

            _healthSnapshot.value = HealthSnapshot(
                batteryLevel = batteryLevel,
                isCharging = isCharging,
                networkType = networkType,
                isNetworkAvailable = isNetworkAvailable,
                availableMemoryMB = availableMemory,
                status = status
            )
        }
    }

    private fun getBatteryInfo(): Pair<Int, Boolean> {
        return Pair(cachedBatteryLevel, cachedIsCharging)
    }

    private fun getNetworkInfo(): Pair<NetworkType, Boolean> {
        val activeNetwork = connectivityManager.activeNetwork
        // With no active network the capabilities are null, giving NONE and false.
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        if (capabilities == null) {
            return Pair(NetworkType.NONE, false)
        }

        // Transports are tested in this order, so a network reporting both Wi-Fi and VPN
        // transports is classed as WIFI.
        val type = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                NetworkType.ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ->
                NetworkType.VPN
            else -> NetworkType.NONE
        }

        // Requiring VALIDATED means a connected network that has not passed the system's internet
        // check, such as one behind a captive portal, counts as unavailable.
        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        return Pair(type, hasInternet)
    }

    private fun getMemoryInfo(): Long {
        val runtime = Runtime.getRuntime()
        val freeMemory = runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        // Headroom is max heap minus heap in use: max 256 MB, total 100 MB and free 40 MB give 60
        // used and 196 MB available, truncated to whole megabytes.
        val usedMemory = runtime.totalMemory() - freeMemory
        val availableMemory = maxMemory - usedMemory
        return availableMemory / (1024 * 1024)
    }

    /**
     * Checks run in a fixed order and the first match wins. For example, 10 percent while not
     * charging on Wi-Fi with 500 MB free gives DEGRADED, and 4 percent while charging on cellular
     * also gives DEGRADED, from the cellular check.
     */
    private fun calculateHealthStatus(
        batteryLevel: Int,
        isCharging: Boolean,
        networkType: NetworkType,
        isNetworkAvailable: Boolean,
        availableMemoryMB: Long
    ): HealthStatus {
        // Critical conditions
        if (!isNetworkAvailable) {
            return HealthStatus.CRITICAL
        }

        if (batteryLevel <= CRITICAL_BATTERY_THRESHOLD && !isCharging) {
            return HealthStatus.CRITICAL
        }

        // Only reached with a validated network whose transport matched none of the listed ones,
        // since the null-capabilities case already returned CRITICAL.
        if (networkType == NetworkType.NONE) {
            return HealthStatus.UNAVAILABLE
        }

        // Degraded conditions
        if (batteryLevel <= LOW_BATTERY_THRESHOLD && !isCharging) {
            return HealthStatus.DEGRADED
        }

        if (availableMemoryMB <= LOW_MEMORY_THRESHOLD_MB) {
            return HealthStatus.DEGRADED
        }

        // Warning: cellular data usage
        if (networkType == NetworkType.CELLULAR) {
            return HealthStatus.DEGRADED
        }

        // All good
        return HealthStatus.HEALTHY
    }

    fun canPerformHeavyOperations(): Boolean {
        val snapshot = _healthSnapshot.value
        // DEGRADED qualifies only while charging, so low memory or cellular use while charging
        // still allows heavy work; CRITICAL and UNAVAILABLE never do.
        return snapshot.status == HealthStatus.HEALTHY ||
                (snapshot.status == HealthStatus.DEGRADED && snapshot.isCharging)
    }

    /**
     * These getters return the last snapshot, which can lag the device by up to one refresh
     * interval.
     */
    fun isNetworkAvailable(): Boolean = _healthSnapshot.value.isNetworkAvailable

    fun isOnWifi(): Boolean = _healthSnapshot.value.networkType == NetworkType.WIFI

    fun getBatteryLevel(): Int = _healthSnapshot.value.batteryLevel

    fun isCharging(): Boolean = _healthSnapshot.value.isCharging
}
