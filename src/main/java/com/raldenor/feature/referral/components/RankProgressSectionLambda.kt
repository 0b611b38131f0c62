/*
 * Captures every argument of RankProgressSection as a constructor field, so calling the instance
 * renders the section with those stored values.
 */
package com.raldenor.feature.referral.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raldenor.domain.referral.model.ReferralRank
import java.math.BigDecimal

private class RankProgressSectionLambda(
    private val currentRank: ReferralRank?,
    private val nextRank: ReferralRank?,
    private val progress: Float,
    private val directReferrals: Int,
    private val totalReferrals: Int,
    private val totalEarnings: BigDecimal,
    private val isLoading: Boolean,
    private val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        // Passes each field by name, unchanged, including the modifier.
        RankProgressSection(
            currentRank = currentRank,
            nextRank = nextRank,
            progress = progress,
            directReferrals = directReferrals,
            totalReferrals = totalReferrals,
            totalEarnings = totalEarnings,
            isLoading = isLoading,
            modifier = modifier
        )
    }
}
