/*
 * Per-blockchain native token state decoded from JSON: chain identity, network and token symbols,
 * node status, and pending versus claimed reward amounts.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

/**
 * A missing node_status key decodes as "offline", and missing reward amounts decode as zero.
 */
data class NativeTokenBalanceDto(
    @SerializedName("blockchain_id")    val blockchainId: String = "",
    @SerializedName("blockchain_name")  val blockchainName: String = "",
    @SerializedName("network_symbol")   val networkSymbol: String = "",
    @SerializedName("token_symbol")     val tokenSymbol: String = "",
    @SerializedName("node_status")      val nodeStatus: String = "offline",
    @SerializedName("rewards_pending")  val rewardsPending: Double = 0.0,
    @SerializedName("rewards_claimed")  val rewardsClaimed: Double = 0.0
)
