package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Fee snapshot. Percent values and the KYC threshold are decimal strings.
 */
data class MoneyHubFeesDto(
    @SerializedName("transfer_fee_pct") val transferFeePct: String,
    @SerializedName("swap_fee_pct") val swapFeePct: String,
    @SerializedName("withdrawal_fee_pct") val withdrawalFeePct: String,
    @SerializedName("tax_pct") val taxPct: String,
    @SerializedName("withdrawal_kyc_threshold_usd") val withdrawalKycThresholdUsd: String,
)
