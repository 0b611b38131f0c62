/*
 * Packs a ProviderInsightsBlock call into an object that holds each argument as a field, so the
 * call can be stored and replayed just by invoking the object. It does no work of its own beyond
 * forwarding.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Calls [ProviderInsightsBlock] again with the arguments it was first given. */
internal class ProviderInsightsBlockLambda(
    private val isMining: Boolean,
    private val hourlyRate: Double,
    private val currentStreak: Int,
    private val topPercent: Int,
    private val streakMultiplier: Float,
    private val hasStreakBonus: Boolean,
    private val hasTopRankBonus: Boolean,
    private val todayEarned: Double,
    private val weekEarned: Double,
    private val monthEarned: Double,
    private val uptimePercent: Double,
    private val reliabilityScore: Double,
    private val onlineNodes: Int,
    private val totalNodes: Int,
    private val tasksCompleted: Int,
    private val tasksFailed: Int,
    private val averageRating: Double,
    private val totalReviews: Int,
    private val isEarningsLoading: Boolean,
    private val pendingEarnings: Double,
    private val statsWarning: String,
    private val priceUsd: Double,
    private val streakProtectedByMaintenance: Boolean,
    private val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position, so the field order must match ProviderInsightsBlock's
        // parameter order exactly. Swapping two fields of the same type, such as onlineNodes and
        // totalNodes, would still compile but would pass the wrong values.
        ProviderInsightsBlock(
            isMining, hourlyRate,
            currentStreak, topPercent,
            streakMultiplier, hasStreakBonus,
            hasTopRankBonus, todayEarned,
            weekEarned, monthEarned,
            uptimePercent, reliabilityScore,
            onlineNodes, totalNodes,
            tasksCompleted, tasksFailed,
            averageRating, totalReviews,
            isEarningsLoading, pendingEarnings,
            statsWarning, priceUsd,
            streakProtectedByMaintenance, modifier,
        )
    }
}
