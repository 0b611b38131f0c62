/*
 * Holds the license policy from the server: price and minimum amounts, bonus tiers, and the chain
 * id, token contract, decimals and receiver.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Only the String fields go through MemGuardWireStringAdapter. chainId and decimals use Gson's
 * default number mapping, and tiers deserializes element by element into
 * MemGuardBonusTierResponse.
 */
data class MemGuardLicensePolicyResponse(
    @SerializedName("price_raw") @JsonAdapter(MemGuardWireStringAdapter::class) val priceRaw: String? = null,
    @SerializedName("minimum_raw") @JsonAdapter(MemGuardWireStringAdapter::class) val minimumRaw: String? = null,
    @SerializedName("tiers") val tiers: List<MemGuardBonusTierResponse>? = null,
    @SerializedName("chain_id") val chainId: Int? = null,
    @SerializedName("token_contract") @JsonAdapter(MemGuardWireStringAdapter::class) val tokenContract: String? = null,
    @SerializedName("decimals") val decimals: Int? = null,
    @SerializedName("receiver") @JsonAdapter(MemGuardWireStringAdapter::class) val receiver: String? = null,
)
