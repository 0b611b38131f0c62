/*
 * Gson model of one withdrawal request, mapping snake_case JSON keys to camelCase properties.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * txHash and processedAt are the only nullable fields; status, currency and both timestamps stay
 * raw strings rather than parsed types.
 */
data class WithdrawalItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("user_email")
    val userEmail: String,
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("wallet_address")
    val walletAddress: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("tx_hash")
    val txHash: String?,
    @SerializedName("requested_at")
    val requestedAt: String,
    @SerializedName("processed_at")
    val processedAt: String?,
)
