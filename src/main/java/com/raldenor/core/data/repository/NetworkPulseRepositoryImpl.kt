/*
 * Polls the network stats API every 30 seconds on an IO coroutine started at construction, and
 * publishes results through a state flow. A successful body is mapped with toNetworkPulseData and
 * replaces the whole snapshot. An empty body, a non-success HTTP code or an exception goes through
 * markRefreshUnavailable, which degrades the current snapshot instead. The hasReceivedData flag is
 * set on first success and never cleared, and it decides whether a later failure reads as stale or
 * unavailable.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.NetworkStatsApi
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class NetworkPulseRepositoryImpl @Inject constructor(
    private val api: NetworkStatsApi,
) : NetworkPulseRepository {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _pulse = MutableStateFlow<NetworkPulseData?>(null)
    override val pulse: StateFlow<NetworkPulseData?> = _pulse.asStateFlow()
    private var hasReceivedData = false

    init {
        scope.launch {
            while (isActive) {
                try {
                    val response = api.getNetworkStats()
                    if (response.isSuccessful) {
                        response.body()?.let {
                            _pulse.value = it.toNetworkPulseData()
                            hasReceivedData = true
                        } ?: markRefreshUnavailable("network_stats_empty_body")
                    } else {
                        markRefreshUnavailable("network_stats_http_${response.code()}")
                    }
                } catch (_: CancellationException) {
                    // Cancellation ends polling.
                    break
                } catch (_: Exception) {
                    markRefreshUnavailable("network_stats_refresh_failed")
                }
                // The wait follows every attempt, success or failure; cancellation during it is
                // outside the try and ends the coroutine directly.
                delay(30_000)
            }
        }
    }

    private fun markRefreshUnavailable(reason: String) {
        val current = _pulse.value
        // With a prior snapshot, its metrics are kept and the reason is appended without
        // duplicates, so two HTTP 503 failures add network_stats_http_503 once. With no snapshot,
        // a new unavailable one holds only this reason.
        _pulse.value = current?.copy(
            status = if (hasReceivedData) NetworkPulseStatus.STALE else NetworkPulseStatus.UNAVAILABLE,
            degradedReasons = (_pulse.value?.degradedReasons.orEmpty() + reason).distinct(),
        ) ?: NetworkPulseData(
            status = NetworkPulseStatus.UNAVAILABLE,
            degradedReasons = listOf(reason),
        )
    }
}
