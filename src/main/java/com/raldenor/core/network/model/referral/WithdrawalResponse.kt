/*
 * Gson maps a withdrawal record from snake_case keys, reading amount through
 * StringOrDoubleAdapter; txHash, errorMessage, processedAt and idempotencyKey are nullable.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Only idempotencyKey has a default, so Kotlin code building this directly may leave it out and
 * get null.
 */
data class WithdrawalResponse(
    val id: String,
    @SerializedName("user_id") val userId: String,
    @JsonAdapter(StringOrDoubleAdapter::class)
    val amount: Double,
    @SerializedName("wallet_address") val walletAddress: String,
    val network: String,
    @SerializedName("tx_hash") val txHash: String?,
    val status: String,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("processed_at") val processedAt: String?,
    @SerializedName("idempotency_key") val idempotencyKey: String? = null,
)
