/*
 * Request body for submitting a withdrawal; the wallet and idempotency fields are sent under
 * snake_case JSON keys.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class ProviderWithdrawRequest(
    val amount: Double,
    @SerializedName("wallet_address") val walletAddress: String,
    @SerializedName("idempotency_key") val idempotencyKey: String
)
