package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * GET /api/v1/provider/balance
 */
data class ProviderBalanceResponse(
    @SerializedName("total_earned") @JsonAdapter(StringOrDoubleAdapter::class) val totalEarned: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class) val withdrawn: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class) val available: Double = 0.0,
    @SerializedName("min_withdrawal")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val minWithdrawal: Double = 1.0,
)
