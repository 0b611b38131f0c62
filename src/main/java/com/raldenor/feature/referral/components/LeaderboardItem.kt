/*
 * Maps ReferralState into MiniLeaderboardSection and turns its view-all tap into a tab-selection
 * intent sent through onIntent.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldenor.feature.referral.ReferralIntent
import com.raldenor.feature.referral.ReferralState
import com.raldenor.feature.referral.ReferralTab

/**
 * Dashboard item showing the top of the leaderboard; "view all" switches to the leaderboard tab.
 */
internal class LeaderboardItem(
    private val state: ReferralState,
    private val onIntent: (ReferralIntent) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // take(3) keeps at most the first three entries and yields fewer, or an empty list, when
        // the leaderboard is shorter; the user's position and entry are passed separately from
        // that slice.
        MiniLeaderboardSection(
            topEntries = state.dashboardLeaderboard.take(3),
            userPosition = state.userLeaderboardPosition,
            userEntry = state.userLeaderboardEntry,
            onViewAllClick = { onIntent(ReferralIntent.SelectTab(ReferralTab.LEADERBOARD)) },
            isLoading = state.isLeaderboardLoading,
        )
    }
}
