/*
 * Immutable snapshot of a lot's node activity, referral structure, earnings and auction status,
 * with one derived risk flag.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

data class LotReferralStats(
    val isActive: Boolean,
    val nodesCount: Int,
    val onlineNodesCount: Int = 0,
    val recentHeartbeatNodesCount: Int = 0,
    val lastHeartbeatAt: Instant? = null,
    val directReferrals: Int,
    val totalStructureSize: Int,
    val avgMonthlyEarning: BigDecimal,
    val recentEarnings90d: BigDecimal = BigDecimal.ZERO,
    val eligibleForAuction: Boolean = true,
    val riskLevel: String? = null
) {
    /**
     * True if the lot is not eligible for auction or riskLevel equals "high" ignoring case, so
     * "HIGH" counts; a null riskLevel alone gives false.
     */
    val hasLowEvidenceRisk: Boolean
        get() = !eligibleForAuction || riskLevel.equals("high", ignoreCase = true)
}
