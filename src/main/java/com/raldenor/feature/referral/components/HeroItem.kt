/*
 * Feeds ReferralState into HeroEarningsCard, reading the state only when Content is composed
 * inside a lazy list item.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldenor.feature.referral.ReferralState
import java.math.BigDecimal

/**
 * Dashboard item showing the earnings card; missing stats count as zero.
 */
internal class HeroItem(
    private val state: ReferralState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // availableToWithdraw and the loading flag come straight from state, so they need no
        // fallback when stats is null.
        HeroEarningsCard(
            totalEarnings = state.stats?.totalEarnings ?: BigDecimal.ZERO,
            pendingEarnings = state.stats?.pendingEarnings ?: BigDecimal.ZERO,
            availableToWithdraw = state.availableToWithdraw,
            isLoading = state.isHeroLoading,
        )
    }
}
