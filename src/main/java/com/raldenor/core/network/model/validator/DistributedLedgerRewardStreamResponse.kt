/*
 * Describes one reward stream that Gson fills from JSON, mapping each snake_case key in the
 * annotations to its camelCase property.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Amounts, rate and pool balance stay as strings, so any arithmetic needs explicit parsing; only
 * the two proof counts arrive as Long numbers.
 */
data class DistributedLedgerRewardStreamResponse(
    @SerializedName("stream_type") val streamType: String,
    @SerializedName("reward_symbol") val rewardSymbol: String,
    @SerializedName("pending_amount") val pendingAmount: String,
    @SerializedName("settled_amount") val settledAmount: String,
    @SerializedName("accepted_proofs") val acceptedProofs: Long,
    @SerializedName("rejected_proofs") val rejectedProofs: Long,
    @SerializedName("active_rate_per_proof") val activeRatePerProof: String,
    @SerializedName("pool_available_amount") val poolAvailableAmount: String,
)
