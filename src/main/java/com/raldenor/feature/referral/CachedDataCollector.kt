package com.raldenor.feature.referral

import com.raldenor.domain.referral.model.ReferralCode
import com.raldenor.domain.referral.model.ReferralStats
import com.raldenor.domain.referral.repository.CachedReferralData

import kotlinx.coroutines.flow.update

/**
 * Cache-first : restore last-known referral stats.
 * - Cache is only used when no stats are loaded yet (stats == null)
 */
internal class CachedDataCollector(
    private val viewModel: ReferralViewModel,
) : kotlinx.coroutines.flow.FlowCollector<CachedReferralData?> {
    override suspend fun emit(value: CachedReferralData?) {
        // A null emission means nothing is cached, so state stays as it is.
        val cached = value ?: return
        // Only apply cache if state is empty (no stats loaded yet)
        if (viewModel._state.value.stats != null) return
        // If a code is already set, cache should not override it
        // Only apply cached code if no code is currently set
        val cachedCode = cached.referralCode
        // The cached code only fills an empty slot, so a loaded code is never overwritten; its
        // user fields stay blank.
        if (cachedCode != null && viewModel._state.value.code == null) {
            viewModel._state.update { it.copy(
                code = ReferralCode(
                    id = "",
                    userId = "",
                    code = cachedCode,
                    linkClicks = 0, registrations = 0, conversions = 0,
                    isActive = true,
                ),
            ) }
        }
        // Stats come only from the cached totals; inactive count, withdrawn and pending amounts
        // start at zero.
        viewModel._state.update { it.copy(
            stats = ReferralStats(
                userId = "",
                directReferrals = cached.activeReferrals,
                totalReferrals = cached.totalReferrals,
                maturedReferrals = 0,
                totalEarnings = cached.totalEarnings,
                withdrawnEarnings = java.math.BigDecimal.ZERO,
                pendingEarnings = java.math.BigDecimal.ZERO,
                lastEarningAt = null, currentRank = null, nextRank = null, rankProgress = 0.0f,
            ),
        ) }
    }
}
