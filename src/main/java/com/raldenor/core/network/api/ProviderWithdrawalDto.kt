/*
 * Describes one withdrawal record read from JSON. @SerializedName binds the snake_case keys, and
 * the three money fields are read through StringOrDoubleAdapter. Status and timestamps stay raw
 * strings, so any parsing of them happens where the object is used.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class ProviderWithdrawalDto(
    val id: String,
    @JsonAdapter(StringOrDoubleAdapter::class) val amount: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("fee_amount") val feeAmount: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("net_amount") val netAmount: Double,
    @SerializedName("wallet_address") val walletAddress: String,
    val network: String,
    val status: String,
    @SerializedName("tx_hash") val txHash: String?,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
