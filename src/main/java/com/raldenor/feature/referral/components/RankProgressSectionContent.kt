package com.raldenor.feature.referral.components

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.raldenor.domain.referral.model.ReferralRank
import com.raldenor.feature.referral.R
import java.math.BigDecimal

/**
 * Builds the three requirement chips toward nextRank. When nextRank is null, every target is null
 * and every chip counts as achieved, so the top rank shows no unmet goals.
 */
private class RankProgressSectionContent(
    private val directReferrals: Int,
    private val nextRank: ReferralRank?,
    private val isLoading: Boolean,
    private val totalReferrals: Int,
    private val totalEarnings: BigDecimal,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
            // Direct referrals requirement
            RequirementChip(
                label = stringResource(R.string.referral_stat_direct),
                current = directReferrals.toString(),
                target = nextRank?.minDirectReferrals?.toString(),
                icon = Icons.Default.Person,
                achieved = nextRank?.let { directReferrals >= it.minDirectReferrals } ?: true,
                isLoading = isLoading
            )

            // Total referrals requirement
            RequirementChip(
                label = stringResource(R.string.referral_stat_total),
                current = totalReferrals.toString(),
                target = nextRank?.minTotalReferrals?.toString(),
                icon = Icons.Default.Group,
                achieved = nextRank?.let { totalReferrals >= it.minTotalReferrals } ?: true,
                isLoading = isLoading
            )

            // Total earnings requirement
            val usNumberFormatter = rememberUsDecimalFormat("#,##0.00")
            // Earnings use US symbols with two decimals, so 1234.5 shows as 1,234.50 whatever the
            // device locale. Current and target share one formatter so they read alike.
            RequirementChip(
                label = stringResource(R.string.referral_stat_earned),
                current = usNumberFormatter.format(totalEarnings),
                target = nextRank?.minTotalEarnings?.let { usNumberFormatter.format(it) },
                icon = Icons.Default.Payments,
                achieved = nextRank?.let { totalEarnings >= it.minTotalEarnings } ?: true,
                isLoading = isLoading
            )
    }
}
