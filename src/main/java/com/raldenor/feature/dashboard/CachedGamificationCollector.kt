/*
 * Copies cached streak figures into the dashboard state whenever non-null gamification data
 * arrives.
 */
package com.raldenor.feature.dashboard

import com.raldenor.feature.dashboard.data.GamificationData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CachedGamificationCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<GamificationData?> {
    override suspend fun emit(value: GamificationData?) {
        // A null emission leaves all four streak fields at their previous values rather than
        // clearing them.
        if (value != null) {
            // update reapplies the copy if another collector changes the state at the same time,
            // so neither change is lost.
            viewModel._state.update {
                it.copy(
                    currentStreak = value.currentStreak,
                    longestStreak = value.longestStreak,
                    streakMultiplier = value.streakMultiplier,
                    hasStreakBonus = value.hasStreakBonus
                )
            }
        }
    }
}
