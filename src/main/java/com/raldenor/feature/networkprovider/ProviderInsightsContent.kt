/*
 * Merges two state holders into one ProviderInsightsBlock call. The dashboard state supplies the
 * rate, streak, rank, price and maintenance figures. The provider state supplies the earnings,
 * uptime, node, task and review figures. No callback is passed, so this class sends nothing back
 * to either source.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.raldenor.feature.dashboard.DashboardState

/** Insights block content, fed from both the dashboard and provider state. */
internal class ProviderInsightsContent(
    private val dashboardState: State<DashboardState>,
    private val state: State<NetworkProviderState>,
) {
    /**
     * Both State objects are read during composition, so a change in either one recomposes the
     * block.
     */
    @Composable
    operator fun invoke() {
        // isMining is the OR of the dashboard's mining flag and the provider's providing flag. For
        // example, isMining false with isProviding true still passes true.
        ProviderInsightsBlock(
            isMining = dashboardState.value.isMining || state.value.isProviding,
            hourlyRate = dashboardState.value.hourlyEarningRate,
            currentStreak = dashboardState.value.currentStreak,
            topPercent = dashboardState.value.topPercent,
            streakMultiplier = dashboardState.value.streakMultiplier,
            hasStreakBonus = dashboardState.value.hasStreakBonus,
            hasTopRankBonus = dashboardState.value.hasTopRankBonus,
            todayEarned = state.value.todayEarned,
            weekEarned = state.value.weekEarned,
            monthEarned = state.value.monthEarned,
            uptimePercent = state.value.uptimePercent,
            reliabilityScore = state.value.reliabilityScore,
            onlineNodes = state.value.onlineNodes,
            totalNodes = state.value.totalNodes,
            tasksCompleted = state.value.tasksCompleted,
            tasksFailed = state.value.tasksFailed,
            averageRating = state.value.averageRating,
            totalReviews = state.value.totalReviews,
            isEarningsLoading = state.value.isEarningsLoading,
            pendingEarnings = state.value.pendingEarnings,
            statsWarning = state.value.statsWarning,
            priceUsd = dashboardState.value.priceUsd,
            streakProtectedByMaintenance = dashboardState.value.streakProtectedByMaintenance,
        )
    }
}
