package com.raldenor.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.Logger
import com.raldenor.feature.dashboard.data.DashboardRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

class DashboardViewModel(
    private val dashboardRepository: DashboardRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    /**
     * Starts five independent loads. A failure is only logged and leaves that group of fields as
     * it was.
     */
    private fun loadGamificationData() {
        viewModelScope.launch {
            dashboardRepository.getGamificationData()
                .onSuccess { data ->
                    _state.update { it.copy(
                        currentStreak = data.currentStreak,
                        longestStreak = data.longestStreak,
                        streakMultiplier = data.streakMultiplier,
                        streakProtectedByMaintenance = data.streakProtectedByMaintenance,
                        bonusProgress = data.bonusProgress,
                        bonusTarget = data.bonusTarget,
                        bonusMultiplier = data.bonusMultiplier,
                        hasStreakBonus = data.hasStreakBonus,
                    ) }
                }
                .onFailure { Logger.e("Failed to load gamification profile", it, "DashboardViewModel") }
        }

        viewModelScope.launch {
            dashboardRepository.getLeaderboardPosition()
                .onSuccess { data ->
                    _state.update { it.copy(
                        leaderboardTopPercent = data.topPercent,
                        hasTopRankBonus = data.hasTopRankBonus,
                    ) }
                }
                .onFailure { Logger.e("Failed to load leaderboard", it, "DashboardViewModel") }
        }

        viewModelScope.launch {
            dashboardRepository.getNetworkStats()
                .onSuccess { data ->
                    _state.update { it.copy(
                        activeMinersCount = data.activeMinersCount,
                        avgDailyEarnings = data.avgDailyEarnings,
                    ) }
                }
                .onFailure { Logger.e("Failed to load network stats", it, "DashboardViewModel") }
        }

        // The percent uses whatever avgDailyEarnings is in state when this result lands. If
        // network stats arrive later, the percent is not recomputed.
        viewModelScope.launch {
            dashboardRepository.getEarningsData()
                .onSuccess { data ->
                    _state.update { state ->
                        val avg = state.avgDailyEarnings.coerceAtLeast(1.0)
                        // Percent of today's earnings against the daily average, clamped to
                        // 0..999. The average is floored at 1.0 so it never divides by zero. For
                        // example, 3.0 today against an average of 2.0 gives 150.
                        val pctOfAvg = ((data.todayEarned / avg) * 100).toInt().coerceIn(0, 999)
                        state.copy(
                            todayHnt = data.todayEarned,
                            weekHnt = data.weekEarned,
                            allTimeHnt = data.totalEarned,
                            todayVsAvgPct = pctOfAvg,
                            hourlyRate = data.hourlyRate,
                        )
                    }
                }
                .onFailure { Logger.e("Failed to load provider earnings", it, "DashboardViewModel") }
        }

        viewModelScope.launch {
            dashboardRepository.getTokenPrice()
                .onSuccess { price ->
                    _state.update { it.copy(tokenPriceUsd = price) }
                }
                .onFailure { Logger.e("Failed to load token price", it, "DashboardViewModel") }
        }

        _state.update { it.copy(isLoading = true) }
    }
}
