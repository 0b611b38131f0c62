/*
 * Shows three requirement chips inside a flow row, comparing the user's direct referrals, total
 * referrals and total earnings against the thresholds of the next rank. Each chip gets the current
 * value and, when a next rank exists, the required value and whether it is met. When nextRank is
 * null, the requirement is null and isMet falls back to true. The loading flag reaches every chip
 * unchanged.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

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
 * Holds a fixed snapshot of the inputs, which the composable invoke reads.
 */
internal class RankProgressSectionContent(
    private val directReferrals: Int,
    private val nextRank: ReferralRank?,
    private val isLoading: Boolean,
    private val totalReferrals: Int,
    private val totalEarnings: BigDecimal,
) {
    /**
     * Being a FlowRowScope extension, this can only run inside a flow row's content, and it emits
     * the chips in order: direct, total, earnings.
     */
    @Composable
    operator fun FlowRowScope.invoke() {
            // Direct referrals requirement
            RequirementChip(
                label = stringResource(R.string.referral_stat_direct),
                value = directReferrals.toString(),
                requirement = nextRank?.minDirectReferrals?.toString(),
                icon = Icons.Default.Person,
                isMet = nextRank?.let { directReferrals >= it.minDirectReferrals } ?: true,
                isLoading = isLoading
            )

            // Total referrals requirement
            RequirementChip(
                label = stringResource(R.string.referral_stat_total),
                value = totalReferrals.toString(),
                requirement = nextRank?.minTotalReferrals?.toString(),
                icon = Icons.Default.Group,
                isMet = nextRank?.let { totalReferrals >= it.minTotalReferrals } ?: true,
                isLoading = isLoading
            )

            // Total earnings requirement
            val usNumberFormatter = rememberUsDecimalFormat("#,##0.00")
            // One formatter serves both value and requirement, so 1234.5 shows as "1,234.50".
            // isMet compares the raw BigDecimals by value, so 10.0 and 10.00 count as equal, and
            // the rounded text can differ from what is compared.
            RequirementChip(
                label = stringResource(R.string.referral_stat_earned),
                value = usNumberFormatter.format(totalEarnings),
                requirement = nextRank?.minTotalEarnings?.let { usNumberFormatter.format(it) },
                icon = Icons.Default.Payments,
                isMet = nextRank?.let { totalEarnings >= it.minTotalEarnings } ?: true,
                isLoading = isLoading
            )
    }
}
