package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/** Lifetime earned, withdrawn and fees-paid totals. */
data class MoneyHubFlowsDto(
    @SerializedName("lifetime_earned") val lifetimeEarned: String,
    @SerializedName("lifetime_withdrawn") val lifetimeWithdrawn: String,
    @SerializedName("lifetime_fees_paid") val lifetimeFeesPaid: String,
)
