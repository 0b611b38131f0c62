package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

// ── Money Hub DTOs ───────────────────────────────────────────────────────
//
// Amounts arrive as decimal strings. Field names use Gson @SerializedName so
// that the Kotlin property name stays idiomatic while the wire name matches
// the snake_case JSON keys.

/** Single funding account. */
data class MoneyHubAccountDto(
    @SerializedName("kind") val kind: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("available") val available: String,
    @SerializedName("held") val held: String,
    @SerializedName("pending") val pending: String,
    @SerializedName("frozen") val frozen: String,
    @SerializedName("withdrawable") val withdrawable: String,
    @SerializedName("source") val source: String,
    // Optional fields, null when absent.
    @SerializedName("balance_state") val balanceState: String? = null,
    @SerializedName("available_bandwidth_gb") val availableBandwidthGb: String? = null,
    @SerializedName("subscription_id") val subscriptionId: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("asset_code") val assetCode: String? = null,
    @SerializedName("asset_id") val assetId: String? = null,
    @SerializedName("chain") val chain: String? = null,
    @SerializedName("decimals") val decimals: Int? = null,
    @SerializedName("total") val total: String? = null,
)
