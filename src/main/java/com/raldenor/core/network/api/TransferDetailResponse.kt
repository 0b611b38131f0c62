/*
 * A Gson-mapped transfer record: SerializedName maps the snake_case JSON keys to camelCase
 * properties, and the amounts and fee rate arrive as strings, not numbers.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Only fromUserId and toUserId are nullable, defaulting to null; the display strings and direction
 * are non-null strings.
 */
data class TransferDetailResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("asset_type") val assetType: String,
    @SerializedName("gross_amount") val grossAmount: String,
    @SerializedName("fee_amount") val feeAmount: String,
    @SerializedName("net_amount") val netAmount: String,
    @SerializedName("fee_rate") val feeRate: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("from_user_id") val fromUserId: String? = null,
    @SerializedName("from_display") val fromDisplay: String,
    @SerializedName("to_user_id") val toUserId: String? = null,
    @SerializedName("to_display") val toDisplay: String,
    @SerializedName("direction") val direction: String
)
