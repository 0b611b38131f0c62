/*
 * Maps one blockchain entry from JSON; only description is declared nullable, the rest are
 * non-null strings.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class ValidatorBlockchainResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("symbol") val symbol: String,
    @SerializedName("description") val description: String?,
    @SerializedName("status") val status: String,
    @SerializedName("reward_symbol") val rewardSymbol: String
)
