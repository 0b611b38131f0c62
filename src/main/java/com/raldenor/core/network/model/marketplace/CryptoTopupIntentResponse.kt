/*
 * Gson model of a created top-up intent, holding what a payer needs: chain, token contract and
 * decimals, receiver and sender wallets, amounts, payment URI and expiry.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Amounts and expiresAt stay strings as received, status is nullable, and replayed defaults to
 * false.
 */
data class CryptoTopupIntentResponse(
    @SerializedName("intent_id") val intentId: String,
    val method: String,
    @SerializedName("chain_id") val chainId: Int,
    @SerializedName("token_contract") val tokenContract: String,
    @SerializedName("token_decimals") val tokenDecimals: Int,
    @SerializedName("receiver_wallet") val receiverWallet: String,
    @SerializedName("from_wallet") val fromWallet: String,
    @SerializedName("amount_usd") val amountUsd: String,
    @SerializedName("amount_atomic") val amountAtomic: String,
    @SerializedName("payment_uri") val paymentUri: String,
    @SerializedName("expires_at") val expiresAt: String,
    val status: String? = null,
    val replayed: Boolean = false,
)
