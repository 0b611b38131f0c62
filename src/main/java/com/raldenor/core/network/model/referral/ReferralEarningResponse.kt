/*
 * Models one referral earning record from the API, linking the earner, the referee and optionally
 * the source transaction, with its level, percentage, amount and status.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * percentage and amount are read through StringOrDoubleAdapter; createdAt stays an unparsed
 * string.
 */
data class ReferralEarningResponse(
    val id: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("referee_id") val refereeId: String,
    @SerializedName("source_transaction_id") val sourceTransactionId: String? = null,
    val level: Int,
    @JsonAdapter(StringOrDoubleAdapter::class) val percentage: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) val amount: Double,
    val status: String,
    val description: String?,
    @SerializedName("created_at") val createdAt: String,
)
