package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Lot referral statistics response.
 */
data class LotReferralStatsResponse(
    @SerializedName("is_active")
    val isActive: Boolean = false,

    @SerializedName("nodes_count")
    val nodesCount: Int = 0,

    @SerializedName("online_nodes_count")
    val onlineNodesCount: Int = 0,

    @SerializedName("recent_heartbeat_nodes_count")
    val recentHeartbeatNodesCount: Int = 0,

    @SerializedName("last_heartbeat_at")
    val lastHeartbeatAt: String? = null,

    @SerializedName("direct_referrals_count")
    val directReferrals: Int = 0,

    @SerializedName("total_structure_size")
    val totalStructureSize: Int = 0,

    @SerializedName("avg_monthly_earning")
    val avgMonthlyEarning: Double = 0.0,

    @SerializedName("recent_earnings_90d")
    val recentEarnings90d: Double = 0.0,

    @SerializedName("eligible_for_auction")
    val eligibleForAuction: Boolean = true,

    @SerializedName("risk_level")
    val riskLevel: String? = null,
)
