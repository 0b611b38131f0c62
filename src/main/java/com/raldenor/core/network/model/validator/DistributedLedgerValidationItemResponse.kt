/*
 * Holds one item of a validation payload as Gson decodes it, with each key bound to a property by
 * @SerializedName.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * claimSequence is the only field declared nullable.
 */
data class DistributedLedgerValidationItemResponse(
    @SerializedName("position") val position: Int,
    @SerializedName("item_type") val itemType: String,
    @SerializedName("source_id") val sourceId: String,
    @SerializedName("claim_sequence") val claimSequence: Long?,
    @SerializedName("occurred_at") val occurredAt: String,
    @SerializedName("proof_digest") val proofDigest: String,
    @SerializedName("leaf_hash") val leafHash: String,
)
