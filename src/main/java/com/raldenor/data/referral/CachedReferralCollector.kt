/*
 * Converts each cached referral entity from an upstream flow into domain referral data and
 * forwards it downstream, passing null through when nothing is cached.
 */
package com.raldenor.data.referral

import com.raldenor.core.data.room.entity.CachedReferralEntity
import com.raldenor.domain.referral.repository.CachedReferralData
import java.math.BigDecimal
import kotlinx.coroutines.flow.FlowCollector

class CachedReferralCollector(private val downstream: FlowCollector<CachedReferralData?>) : FlowCollector<CachedReferralEntity?> {
    override suspend fun emit(value: CachedReferralEntity?) {
        // Earnings are stored as text: "12.50" becomes 12.50, while an unparsable value such as
        // "abc" or a missing one becomes zero.
        val result = value?.let { entity ->
            CachedReferralData(
                referralCode = entity.referralCode,
                totalReferrals = entity.totalReferrals,
                activeReferrals = entity.activeReferrals,
                totalEarnings = entity.totalEarnings?.toBigDecimalOrNull() ?: BigDecimal.ZERO,
                currentRank = entity.currentRank
            )
        }
        downstream.emit(result)
    }
}
