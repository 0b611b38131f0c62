/*
 * Maps a withdrawal preview reply. @SerializedName binds the snake_case JSON keys to camelCase
 * properties, and every numeric field goes through StringOrDoubleAdapter.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Gson fills this object without Kotlin's null checks, so a missing currency key leaves that
 * property null despite its type, and a missing number stays 0.0.
 */
data class ProviderWithdrawPreviewResponse(
    @JsonAdapter(StringOrDoubleAdapter::class) val amount: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("fee_amount") val feeAmount: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("net_amount") val netAmount: Double,
    val currency: String,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("fee_percent") val feePercent: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("min_withdrawal") val minWithdrawal: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) val available: Double
)
