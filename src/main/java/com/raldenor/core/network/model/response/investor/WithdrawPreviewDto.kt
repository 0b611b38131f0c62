/*
 * A withdrawal preview, giving the amount, fee percent, fee amount and net amount in one currency.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Gson reads every numeric field through StringOrDoubleAdapter, and currency and amount have no
 * SerializedName, so their JSON keys match the property names.
 */
data class WithdrawPreviewDto(
    val currency: String = "",
    @JsonAdapter(StringOrDoubleAdapter::class)
    val amount: Double = 0.0,
    @SerializedName("fee_percent")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val feePercent: Double = 0.0,
    @SerializedName("fee_amount")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val feeAmount: Double = 0.0,
    @SerializedName("net_amount")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val netAmount: Double = 0.0,
)
