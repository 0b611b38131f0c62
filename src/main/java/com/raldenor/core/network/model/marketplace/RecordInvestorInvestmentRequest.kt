/*
 * Gson request body for one on-chain payment: the USD amount, transaction hash, method, wallet,
 * receiver wallet, token contract and chain id.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * All seven fields are non-null, and each is written under its snake_case JSON key.
 */
data class RecordInvestorInvestmentRequest(
    @SerializedName("amount_usd")      val amountUsd: Double,
    @SerializedName("tx_hash")         val txHash: String,
    @SerializedName("payment_method")  val paymentMethod: String,
    @SerializedName("wallet_address")  val walletAddress: String,
    @SerializedName("token_contract")  val tokenContract: String,
    @SerializedName("receiver_wallet") val receiverWallet: String,
    @SerializedName("chain_id")        val chainId: Int,
)
