/*
 * Runs speed tests, simulates bandwidth shared while providing, sends one-off heartbeats and asks
 * the node service to stop, all on the injected scope. Every outcome is written into the shared
 * state flow; speed-test completion and failure are also reported through onEffect. The bandwidth
 * loop reads the upload speed and bandwidth percent that the speed test and other writers leave in
 * that state, so its figures are only as current as the last test. The start and stop monitor
 * calls share one job reference.
 */
package com.raldenor.feature.networkprovider

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import com.raldenor.core.connectivity.monitor.SpeedTester
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.model.request.HeartbeatRequest
import com.raldenor.domain.server.repository.NodeConfigRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Handles speed test execution, bandwidth monitoring, and immediate heartbeats.
 */
class ProviderSpeedTestDelegate(
        private val speedTester: SpeedTester,
        private val nodeApi: NodeApi,
        private val nodeConfigRepository: NodeConfigRepository,
        private val context: Context,
        private val scope: CoroutineScope,
        private val state: MutableStateFlow<NetworkProviderState>,
        private val onEffect: suspend (NetworkProviderEffect) -> Unit
) {

    /**
     * Holds the single running monitor loop, or null once stopped, so start can replace it and
     * stop can cancel it.
     */
    private var bandwidthMonitorJob: Job? = null

    private companion object {
        private const val BANDWIDTH_TICK_MS = 2000L // Update every 2 seconds
        /**
         * 25 × 1024 × 1024 = 26,214,400 bytes make one credit.
         */
        private const val BYTES_PER_CREDIT = 25 * 1024 * 1024L // 25 MB per credit
    }

    fun runSpeedTest() {
        scope.launch {
            // The flag is raised before the test runs so observers see the running state for the
            // whole test.
            state.update { it.copy(isSpeedTestRunning = true) }

            try {
                val result = speedTester.performSpeedTest()
                // Inside this one update, it still holds the old values, so the prev fields
                // capture the previous run before the new result replaces them.
                state.update {
                    it.copy(
                            isSpeedTestRunning = false,
                            // Update all relevant fields from result
                            pingMs = result.pingMs,
                            downloadSpeedMbps = result.downloadSpeedMbps,
                            uploadSpeedMbps = result.uploadSpeedMbps,
                            packetLossPercent = result.packetLossPercent,
                            networkQuality = result.quality,
                            lastSpeedTestTime = result.timestamp,
                            // Keep the former results only if a test has run before
                            prevDownloadSpeedMbps =
                                    if (it.lastSpeedTestTime > 0L) it.downloadSpeedMbps else 0.0,
                            prevUploadSpeedMbps =
                                    if (it.lastSpeedTestTime > 0L) it.uploadSpeedMbps else 0.0,
                            prevPingMs = if (it.lastSpeedTestTime > 0L) it.pingMs else 0L
                    )
                }
                onEffect(NetworkProviderEffect.SpeedTestCompleted)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope ends the coroutine instead of being
                // reported as a failed speed test.
                throw e
            } catch (e: Exception) {
                // The running flag is cleared on failure too; otherwise the state would stay stuck
                // as running.
                state.update { it.copy(isSpeedTestRunning = false) }
                onEffect(NetworkProviderEffect.ShowError("Speed test failed: ${e.message}"))
            }
        }
    }

    fun startBandwidthMonitor() {
        // Any earlier loop is cancelled first, so repeated starts never run two loops that would
        // count the same tick twice.
        bandwidthMonitorJob?.cancel()
        bandwidthMonitorJob =
                scope.launch {
                    while (isActive) {
                        // The delay comes before the first update, so nothing is credited until
                        // one full tick has passed; it is also where cancellation takes effect.
                        delay(BANDWIDTH_TICK_MS)
                        // While not providing, the loop keeps ticking but leaves the state
                        // unchanged.
                        if (state.value.isProviding) {
                            state.update { current ->
                                val effectiveUploadKbps =
                                        (current.uploadSpeedMbps *
                                                        1024.0 *
                                                        (current.maxBandwidthPercent / 100.0))
                                                .coerceAtLeast(0.0)
                                // Example: 10 Mbps upload at 50 % gives 10 × 1024 × 0.5 = 5120,
                                // then 655,360 bytes/s, so 1,310,720 bytes per tick. At that
                                // rate a credit accrues every 20 ticks.
                                val bytesPerSecond = effectiveUploadKbps * 1024.0 / 8.0
                                // The factor 2 is the tick length in seconds (BANDWIDTH_TICK_MS is
                                // 2000), so the two must change together.
                                val bytesThisTick = (bytesPerSecond * 2).toLong()

                                // Sums are floored at zero, so the totals never go negative.
                                val newTotalBytes =
                                        (current.totalBytesShared + bytesThisTick).coerceAtLeast(0)
                                val newSessionBytes =
                                        (current.sessionBytesShared + bytesThisTick)
                                                .coerceAtLeast(0)
                                // Credits are recomputed from the running total with floor
                                // division rather than added per tick; for example, 30 MB shared
                                // gives 1 credit until the total reaches 50 MB.
                                val earnedCredits = (newTotalBytes / BYTES_PER_CREDIT).toInt()

                                current.copy(
                                        creditsEarned = earnedCredits,
                                        totalBytesShared = newTotalBytes,
                                        sessionBytesShared = newSessionBytes
                                )
                            }
                        }
                    }
                }
    }

    fun stopBandwidthMonitor() {
        bandwidthMonitorJob?.cancel()
        bandwidthMonitorJob = null
    }

    fun sendImmediateHeartbeat(status: String) {
        scope.launch {
            try {
                // Without a stored config or node id, the heartbeat is skipped silently.
                val config = nodeConfigRepository.getConfig() ?: return@launch
                val nodeId = config.nodeId ?: return@launch

                // Extract battery info safely
                val batteryManager =
                        context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
                // Falls back to 100 when the battery service is unavailable.
                val batteryPct =
                        batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                                ?: 100
                val charging = batteryManager?.isCharging ?: false
                val currentState = state.value
                val connType =
                        when {
                            // A known Wi-Fi SSID takes precedence; otherwise the connection type
                            // name is matched case-insensitively, 5G before LTE, and anything else
                            // is reported as cellular.
                            currentState.wifiSsid != null -> "wifi"
                            currentState.connectionType.name.contains("5G", true) -> "5g"
                            currentState.connectionType.name.contains("LTE", true) -> "lte"
                            else -> "cellular"
                        }

                // The node id goes both in the path argument and in the request body.
                nodeApi.extendedHeartbeat(
                        nodeId,
                        HeartbeatRequest(
                                node_id = nodeId,
                                status = status,
                                battery_percent = batteryPct,
                                is_charging = charging,
                                network_type = connType
                        )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Fail silently
            }
        }
    }

    /**
     * Stop the foreground service if running. Sends ACTION_STOP_NODE via Intent.
     */
    fun stopForegroundServiceIfRunning() {
        try {
            // The service class is looked up by name at runtime; if it is absent,
            // ClassNotFoundException falls into the catch below.
            val intent =
                    Intent(
                                    context,
                                    Class.forName("com.raldenor.app.service.NodeForegroundService")
                            )
                            .apply { action = "com.raldenor.ACTION_STOP_NODE" }
            // The stop action is delivered to the service itself, and any exception while starting
            // it is swallowed.
            context.startService(intent)
        } catch (_: Exception) {
            // Failures to reach the service are ignored
        }
    }
}
