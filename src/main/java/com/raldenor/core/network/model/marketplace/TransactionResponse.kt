/*
 * Holds one marketplace balance transaction as read from JSON by Gson, mapping snake_case keys
 * through SerializedName and passing the three money fields through StringOrDoubleAdapter.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Amount and both balances are stored as received, with no check that they agree; the reference
 * fields and description may be null.
 */
data class TransactionResponse(
    val id: String,
    @SerializedName("user_id")
    val userId: String,
    val type: String,
    @JsonAdapter(StringOrDoubleAdapter::class)
    val amount: Double,
    @SerializedName("balance_before")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val balanceBefore: Double,
    @SerializedName("balance_after")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val balanceAfter: Double,
    @SerializedName("reference_type")
    val referenceType: String?,
    @SerializedName("reference_id")
    val referenceId: String?,
    val description: String?,
    val status: String,
    @SerializedName("created_at")
    val createdAt: String
)
