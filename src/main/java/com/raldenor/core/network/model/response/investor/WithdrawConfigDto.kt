/*
 * Withdrawal settings whose fee and USD minimum fall back to constructor defaults when absent.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class WithdrawConfigDto(
    @SerializedName("fee_percent") val feePercent: Double = 0.05,
    @SerializedName("min_amount_usd") val minAmountUsd: Double = 0.20,
)
