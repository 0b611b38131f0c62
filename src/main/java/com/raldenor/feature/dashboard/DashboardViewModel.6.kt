package com.raldenor.feature.dashboard

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.network.api.InboxApi
import com.raldenor.feature.dashboard.data.DashboardRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DashboardViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val dashboardRepository: DashboardRepository,
    private val inboxApi: InboxApi,
    private val securityPreferences: SecurityPreferences
) : ViewModel() {
    private val _state: MutableStateFlow<DashboardState>

    val state: StateFlow<DashboardState>

    private var realtimeEarningsJob: Job? = null

    private var lastTodayEarnedSnapshot: Double?

    private var lastNetworkAverageSnapshot: Double?

    /**
     * Start or restart the real-time earnings tracking loop.
     * Polls the backend on a battery-aware interval and updates the earnings state.
     */
    private fun startRealtimeEarningsTracking() {
        // The previous loop is cancelled first so that only one polling loop runs at a time.
        realtimeEarningsJob?.cancel()
        realtimeEarningsJob = viewModelScope.launch {
            while (isActive) {
                // Battery-aware polling: extend the interval on low battery unless charging
                val batteryPercent = _state.value.systemLoad?.batteryPercent ?: 100
                val isCharging = _state.value.systemLoad?.isCharging == true
                // Charging or at least 50% battery polls every 15 s, 20–49% every 45 s, and below
                // 20% every 5 minutes. A missing systemLoad counts as 100%.
                val delayMs = when {
                    isCharging -> 15_000L
                    batteryPercent >= 50 -> 15_000L
                    batteryPercent >= 20 -> 45_000L
                    else -> 300_000L
                }
                // The wait comes before the fetch, so the first refresh lands one full interval
                // after the loop starts.
                delay(delayMs)
                val isRunning = _state.value.nodeStatus == NodeStatus.RUNNING
                    val earningsResult = dashboardRepository.getEarningsData()
                    val networkResult = dashboardRepository.getNetworkStats()
                    val priceResult = dashboardRepository.getTokenPrice()
                    val providerBalanceResult = dashboardRepository.getProviderAvailableBalance()
                    val nodeId = _state.value.myServerState.nodeId
                    // With no node id, workloads are not fetched and the previous workload values
                    // are kept.
                    val workloadResult = if (!nodeId.isNullOrBlank()) {
                        dashboardRepository.getWorkloadData(nodeId)
                    } else {
                        null
                    }

                    val earningsData = earningsResult.getOrNull()
                    val networkStats = networkResult.getOrNull()
                    val tokenPrice = priceResult.getOrNull()
                    val providerAvailableBalance = providerBalanceResult.getOrNull()
                    val workloadData = workloadResult?.getOrNull()

                    // Each field falls back to its current value when its request failed, so one
                    // failed call does not blank the others.
                    _state.update { current ->
                        val newUserDaily = earningsData?.todayEarned ?: current.userDailyEarnings
                        val newHourlyRate = earningsData?.hourlyRate ?: current.hourlyEarningRate
                        val newAvgDaily = networkStats?.avgDailyEarnings ?: current.avgDailyEarnings
                        val newActiveMiners = networkStats?.activeMinersCount ?: current.activeMinersCount

                        // On the first tick there is no snapshot yet, so the delta is measured
                        // against the value already in state.
                        val previousUserDaily = lastTodayEarnedSnapshot ?: current.userDailyEarnings
                        val previousNetworkAverage = lastNetworkAverageSnapshot ?: current.avgDailyEarnings
                        // Negative changes are clamped to zero, so a drop in todayEarned (for
                        // example 4.2 falling to 0.3 at a daily reset) adds nothing to the running
                        // network total instead of subtracting 3.9.
                        val userDeltaThisTick = (newUserDaily - previousUserDaily).coerceAtLeast(0.0)
                        val newNetworkRealtimeEarnings = current.networkRealtimeEarnings + userDeltaThisTick

                        // Calculate vsPercent: (myDaily / avgDaily) * 100
                        val safeAvgDaily = newAvgDaily.coerceAtLeast(1.0)
                        // The average is floored at 1.0 to avoid dividing by zero, so user 3.0
                        // against average 2.0 gives 150, while against average 0.4 it gives 300.
                        // The result is capped to 0..999.
                        val newVsPercent = ((newUserDaily / safeAvgDaily) * 100).toInt().coerceIn(0, 999)

                        // These snapshots become the baseline for the next tick's delta.
                        lastTodayEarnedSnapshot = newUserDaily
                        lastNetworkAverageSnapshot = newAvgDaily
                        savedStateHandle["lastTodayEarnedSnapshot"] = newUserDaily
                        savedStateHandle["lastNetworkAverageSnapshot"] = newAvgDaily

                        current.copy(
                            isMining = isRunning,
                            hourlyEarningRate = newHourlyRate,
                            vsPercent = newVsPercent,
                            activeMinersCount = newActiveMiners,
                            networkRealtimeEarnings = newNetworkRealtimeEarnings,
                            userDailyEarnings = newUserDaily,
                            avgDailyEarnings = newAvgDaily,
                            priceUsd = tokenPrice ?: current.priceUsd,
                            providerAvailableBalance = providerAvailableBalance ?: current.providerAvailableBalance,
                            currentWorkloads = workloadData?.workloads ?: current.currentWorkloads,
                            totalWorkloadEarningsPerHour = workloadData?.totalEarningsPerHour ?: current.totalWorkloadEarningsPerHour
                        )
                    }
            }
        }
    }

    /**
     * Load the unread inbox message count from the backend.
     */
    private fun loadUnreadInboxCount() {
        viewModelScope.launch {
            try {
                val response = inboxApi.getUnreadCount()
                if (response.isSuccessful) {
                    // A successful response with no body sets the count to 0. A failed response
                    // leaves it unchanged.
                    val count = response.body()?.unread_count ?: 0
                    _state.update { it.copy(unreadInboxCount = count) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e("Failed to load inbox unread count", e, TAG)
                // Non-critical: leave the count unchanged
            }
        }
    }

    /**
     * Load display name from SecurityPreferences.
     */
    private fun loadDisplayName() {
        val name = securityPreferences.getDisplayName() ?: ""
        // A blank or missing name keeps whatever displayName is already in state.
        if (name.isNotBlank()) {
            _state.update { it.copy(displayName = name) }
        }
    }

    companion object {
        private const val TAG = "DashboardViewModel"
    }
}
