/*
 * Gson model of the crypto top-up setup: target chain, receiving wallet, explorer link base,
 * required confirmations and accepted tokens.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Both USD minimums are strings and are null when the server leaves them out.
 */
data class CryptoTopupConfigResponse(
    @SerializedName("chain_id") val chainId: Int,
    val chain: String,
    @SerializedName("receiver_wallet") val receiverWallet: String,
    @SerializedName("explorer_tx_base_url") val explorerTxBaseUrl: String,
    @SerializedName("min_confirmations") val minConfirmations: Int,
    val tokens: List<CryptoTopupTokenResponse>,
    @SerializedName("investment_minimum_usd") val investmentMinimumUsd: String? = null,
    @SerializedName("min_topup_usd") val minTopupUsd: String? = null,
)
