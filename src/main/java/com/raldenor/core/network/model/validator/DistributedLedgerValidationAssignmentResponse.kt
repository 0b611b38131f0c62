/*
 * Holds one block validation assignment that Gson decodes from JSON, with each snake_case key
 * mapped onto a property by @SerializedName.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Only completedAt is declared nullable, and assignedAt, deadlineAt and state stay as unparsed
 * strings.
 */
data class DistributedLedgerValidationAssignmentResponse(
    @SerializedName("id") val id: String,
    @SerializedName("block_id") val blockId: String,
    @SerializedName("block_sequence") val blockSequence: Long,
    @SerializedName("block_hash") val blockHash: String,
    @SerializedName("merkle_root") val merkleRoot: String,
    @SerializedName("policy_version") val policyVersion: String,
    @SerializedName("state") val state: String,
    @SerializedName("assigned_at") val assignedAt: String,
    @SerializedName("deadline_at") val deadlineAt: String,
    @SerializedName("completed_at") val completedAt: String?,
)
