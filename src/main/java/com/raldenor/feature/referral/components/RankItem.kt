/*
 * Passes the rank-related parts of ReferralState to RankProgressSection, reading stats field by
 * field with null-safe calls.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldenor.feature.referral.ReferralState
import java.math.BigDecimal

/**
 * Dashboard item showing rank progress; missing stats count as zero.
 */
internal class RankItem(
    private val state: ReferralState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // With stats missing, currentRank and nextRank stay null and are passed on as null, while
        // counts become 0; progress comes from state itself, not from stats.
        RankProgressSection(
            currentRank = state.stats?.currentRank,
            nextRank = state.stats?.nextRank,
            progress = state.currentRankProgress,
            directReferrals = state.stats?.directReferrals ?: 0,
            totalReferrals = state.stats?.totalReferrals ?: 0,
            totalEarnings = state.stats?.totalEarnings ?: BigDecimal.ZERO,
            isLoading = state.isRankLoading,
        )
    }
}
