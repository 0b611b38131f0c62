package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

// ─── Withdrawal Models ────────────────────────────────────────────────────

data class WithdrawalRequest(
    val amount: Double,
    @SerializedName("wallet_address") val walletAddress: String,
    @SerializedName("idempotency_key") val idempotencyKey: String,
)
