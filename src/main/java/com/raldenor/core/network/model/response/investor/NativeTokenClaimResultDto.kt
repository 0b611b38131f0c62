/*
 * Result of claiming native token rewards on one blockchain, giving the amount claimed and the
 * claim time kept as an unparsed string.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class NativeTokenClaimResultDto(
    @SerializedName("blockchain_id")    val blockchainId: String = "",
    @SerializedName("blockchain_name")  val blockchainName: String = "",
    @SerializedName("token_symbol")     val tokenSymbol: String = "",
    @SerializedName("amount_claimed")   val amountClaimed: Double = 0.0,
    @SerializedName("claimed_at")       val claimedAt: String = ""
)
