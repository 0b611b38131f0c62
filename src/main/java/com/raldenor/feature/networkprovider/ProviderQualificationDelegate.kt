/*
 * Runs the device qualification flow for a network provider: it reads device facts and live
 * battery and network data, sends them to the backend, and writes the results into a shared
 * MutableStateFlow. Both public entry points launch in the injected scope and first resolve a node
 * id through getFirstNodeId. If no id is found they call autoRegisterNode, so a node is registered
 * before the first credential or qualification request. Credential fields and loading flags are
 * copied into state, and warnings and success go out through onEffect. A "qualified" result also
 * triggers onAutoStartProviding. Cancellation is always rethrown, and other exceptions are turned
 * into state updates or null results.
 */
package com.raldenor.feature.networkprovider

import android.app.ActivityManager
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import com.raldenor.core.network.api.InitiateQualificationRequest
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.ProviderApi
import com.raldenor.core.network.model.request.NodeRegisterRequest
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The state flow is shared with the owner: this class reads downloadSpeedMbps, wifiSsid and
 * connectionType from it and writes credential, loading and error fields back.
 * onAutoStartProviding is optional, and when it is null a qualified result only shows the success
 * effect.
 */
class ProviderQualificationDelegate(
    private val providerApi: ProviderApi,
    private val nodeApi: NodeApi,
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<NetworkProviderState>,
    private val onEffect: suspend (NetworkProviderEffect) -> Unit,
    private val onAutoStartProviding: (() -> Unit)? = null,
) {

    /**
     * Fetch credential status from the backend using the first registered node.
     * If no node is registered yet, auto-registers one first.
     * Updates the qualification status, next action, issue and expiry dates.
     */
    fun checkCredentialStatus() {
        // Each call launches a separate coroutine in the injected scope, so overlapping calls can
        // run at the same time and each writes its own results to state.
        scope.launch {
            // The loading flag set here is cleared on every exit path below: no node, failed
            // response, empty body and exception. The error is reset here but never set by this
            // method.
            state.update { it.copy(isCredentialLoading = true, error = null) }
            try {
                var nodeId = getFirstNodeId()
                if (nodeId == null) {
                    nodeId = autoRegisterNode()
                }

                // Both lookup and registration produced nothing, so the method stops quietly
                // without a credential request.
                if (nodeId == null) {
                    state.update { it.copy(isCredentialLoading = false) }
                    return@launch
                }

                val response = providerApi.getCredentialStatus(nodeId)
                if (response.isSuccessful) {
                    response.body()?.let { status ->
                        state.update {
                            it.copy(
                                credentialStatus = status.status,
                                credentialNextAction = status.nextAction,
                                credentialIssuedAt = status.issuedAt,
                                credentialExpiresAt = status.expiresAt,
                                isCredentialLoading = false,
                            )
                        }
                    } ?: run {
                        state.update { it.copy(isCredentialLoading = false) }
                    }
                } else {
                    state.update { it.copy(isCredentialLoading = false) }
                }
            } catch (e: CancellationException) {
                // Rethrowing cancellation lets the launched coroutine stop instead of treating it
                // as an ordinary failure; the same pattern appears in every catch below.
                throw e
            } catch (_: Exception) {
                // Credential status failure must not block the main flow
                state.update { it.copy(isCredentialLoading = false) }
            }
        }
    }

    /**
     * Initiate a qualification check using device benchmark + live sensors.
     * Auto-registers a node if none exists yet.
     *
     * Benchmark data: the measured download speed already in state is used.
     * Sensor data: battery level, plugged-in status, and network type are live.
     */
    fun initiateQualification() {
        scope.launch {
            state.update { it.copy(isQualifying = true, error = null) }
            try {
                var nodeId = getFirstNodeId()
                if (nodeId == null) {
                    nodeId = autoRegisterNode()
                }
                // Unlike the credential check, a missing node here shows the user an error.
                if (nodeId == null) {
                    state.update {
                        it.copy(isQualifying = false, error = "Could not register node. Please try again.")
                    }
                    return@launch
                }

                // A single snapshot of state is taken, so bandwidth and network type come from the
                // same moment.
                val s = state.value

                // ── Battery level check ──────────────────────────────────────────────
                val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
                // If the battery service is unavailable, 100 is assumed, which skips the
                // low-battery warning.
                val batteryLevel = batteryManager
                    ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: 100
                // Only readings from 0 to 19 warn, and negative readings fall outside the range.
                // The warning does not stop qualification, which continues with the same value.
                if (batteryLevel in 0..19) {
                    onEffect(
                        NetworkProviderEffect.ShowWarning(
                            "Low battery ($batteryLevel%). Connect charger for best qualification results."
                        )
                    )
                }
                // ─────────────────────────────────────────────────────────────────────

                // Benchmark values — use what was already measured
                val bandwidthMbps = s.downloadSpeedMbps
                // Uptime approximated from time since boot relative to one day, capped at 99%
                val uptimePercent = min(99.0, SystemClock.elapsedRealtime().toDouble() / 86_400_000.0 * 100.0)
                val cpuCores = Runtime.getRuntime().availableProcessors()
                // Total device RAM as reported by the system, in MiB.
                val ramMb = deviceRamMb()
                // Free space on the data partition in whole GiB, truncated by integer division and
                // raised to at least 1; for example, 800 MiB free gives 0, then 1.
                val storageGb = (StatFs(Environment.getDataDirectory().path).availableBytes / (1024 * 1024 * 1024)).toInt().coerceAtLeast(1)

                // Live sensor data
                val actualBatteryPct = batteryLevel
                val isCharging = (batteryManager?.isCharging ?: false)
                val networkType = resolveNetworkType(s)

                val request = InitiateQualificationRequest(
                    nodeId = nodeId,
                    bandwidthMbps = bandwidthMbps,
                    uptimePercent = uptimePercent,
                    cpuCores = cpuCores,
                    ramMb = ramMb,
                    storageGb = storageGb,
                    batteryPercent = actualBatteryPct,
                    isCharging = isCharging,
                    networkType = networkType,
                )
                val response = providerApi.initiateQualification(request)
                if (response.isSuccessful) {
                    response.body()?.let { result ->
                        state.update {
                            it.copy(
                                credentialStatus = result.status,
                                credentialNextAction = result.nextAction,
                                credentialIssuedAt = result.issuedAt,
                                credentialExpiresAt = result.expiresAt,
                                isQualifying = false,
                            )
                        }
                        // The status is compared with the exact lowercase string, and any other
                        // value only updates state. The success effect is emitted before
                        // auto-start is invoked.
                        if (result.status == "qualified") {
                            onEffect(NetworkProviderEffect.ShowSuccess("Device qualified! Starting provider..."))
                            onAutoStartProviding?.invoke()
                        }
                    } ?: run {
                        // A successful response with no body clears the flag without setting an
                        // error.
                        state.update { it.copy(isQualifying = false) }
                    }
                } else {
                    // A non-2xx response sets a string resource error, while an exception below
                    // uses a separate network error.
                    state.update {
                        it.copy(
                            isQualifying = false,
                            error = context.getString(com.raldenor.core.common.R.string.provider_error_qualification_failed),
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                state.update {
                    it.copy(
                        isQualifying = false,
                        error = context.getString(com.raldenor.core.common.R.string.provider_error_network),
                    )
                }
            }
        }
    }

    /**
     * Try getMiningStats, then fall back to getAssignments.
     */
    suspend fun getFirstNodeId(): String? {
        try {
            // Any failure of this first source other than cancellation is swallowed, so the
            // assignments fallback still runs.
            val resp = providerApi.getMiningStats()
            if (resp.isSuccessful) {
                // A blank node id is skipped and treated like no result.
                resp.body()?.nodes?.firstOrNull()?.nodeId?.let { if (it.isNotBlank()) return it }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {}

        try {
            val resp = providerApi.getAssignments()
            if (resp.isSuccessful) {
                // Here the first assignment's serverId is returned as it is, with no blank check;
                // a failed response falls through to null.
                return resp.body()?.assignments?.firstOrNull()?.serverId
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {}

        return null
    }

    /**
     * Build device info from Build fields + current state,
     * then call registerNode. Returns the node ID on success, null on failure.
     */
    suspend fun autoRegisterNode(): String? {
        // Returns null on a non-2xx response, a missing body or node, or any non-cancellation
        // exception, so callers only need a null check.
        return try {
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            val actualBatteryPct = batteryManager
                ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: 100

            val s = state.value
            // For example, manufacturer "samsung" and model "X1" give the name "RaldeNor-Samsung
            // X1"; only the first character of the manufacturer is uppercased.
            val request = NodeRegisterRequest(
                device_id = Build.FINGERPRINT,
                name = "RaldeNor-${Build.MANUFACTURER.replaceFirstChar { it.uppercase() }} ${Build.MODEL}",
                cpu_cores = Runtime.getRuntime().availableProcessors(),
                ram_mb = deviceRamMb(),
                storage_gb = (StatFs(Environment.getDataDirectory().path).availableBytes / (1024 * 1024 * 1024)).toInt().coerceAtLeast(1),
                battery_percent = actualBatteryPct,
                is_charging = (batteryManager?.isCharging ?: false),
                network_type = resolveNetworkType(s),
            )

            val response = nodeApi.registerNode(request)
            if (response.isSuccessful) {
                response.body()?.node?.id
            } else {
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Total device RAM in MiB, read from the system memory info.
     */
    private fun deviceRamMb(): Int {
        // getMemoryInfo fills memInfo in place, and totalMem in bytes is divided down to whole
        // MiB; for example, 8,589,934,592 bytes gives 8192.
        val memInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memInfo)
        return (memInfo.totalMem / (1024 * 1024)).toInt()
    }

    private fun resolveNetworkType(s: NetworkProviderState): String {
        return when {
            // Checks run in order, so a known Wi-Fi SSID wins over the connection type, and 5G is
            // checked before LTE. Each match is a case-insensitive substring test on the enum
            // constant name, and anything else becomes "cellular".
            s.wifiSsid != null -> "wifi"
            s.connectionType.name.contains("5G", ignoreCase = true) -> "5g"
            s.connectionType.name.contains("LTE", ignoreCase = true) -> "lte"
            else -> "cellular"
        }
    }
}
