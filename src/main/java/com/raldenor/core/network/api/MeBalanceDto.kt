/*
 * Maps the balance JSON's snake_case keys onto camelCase properties through Gson's SerializedName
 * annotations.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Every amount, including the divergence figure, is kept as a String, so callers must parse it
 * before doing arithmetic.
 */
data class MeBalanceDto(
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("balance_pnode")
    val balancePnode: String,
    @SerializedName("balance_usdt")
    val balanceUsdt: String,
    @SerializedName("balance_bnb")
    val balanceBnb: String,
    @SerializedName("credits_balance")
    val creditsBalance: String,
    @SerializedName("divergence_with_credits_balance")
    val divergenceWithCreditsBalance: String,
    @SerializedName("ledger_canonical_at")
    val ledgerCanonicalAt: String,
)
