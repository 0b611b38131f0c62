/*
 * Models the account money summary that Gson decodes from a billing response, with every amount
 * except active_orders passing through StringOrDoubleAdapter.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * SerializedName maps the snake-case keys; a payload without pending_balance leaves it at 0.0.
 */
data class BillingInfoResponse(
    @JsonAdapter(StringOrDoubleAdapter::class) val balance: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("pending_balance") val pendingBalance: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("total_spent") val totalSpent: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("total_earned") val totalEarned: Double,
    @SerializedName("active_orders") val activeOrders: Int,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("monthly_spending") val monthlySpending: Double,
)
