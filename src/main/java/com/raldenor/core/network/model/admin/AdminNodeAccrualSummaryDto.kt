package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Accrual summary.
 */
data class AdminNodeAccrualSummaryDto(
    @SerializedName("total_earned") val totalEarned: Double = 0.0,
    @SerializedName("pending_payout") val pendingPayout: Double = 0.0,
    @SerializedName("last_calculated_at") val lastCalculatedAt: String? = null,
)
