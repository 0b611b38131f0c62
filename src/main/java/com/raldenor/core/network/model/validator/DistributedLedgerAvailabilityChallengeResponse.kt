/*
 * Gson reads an availability challenge for one shard of an assignment, including a nonce, an
 * expected commitment and a deadline.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * issuedAt and deadlineAt stay raw strings, so callers must parse them before comparing times, and
 * their format is never checked here.
 */
data class DistributedLedgerAvailabilityChallengeResponse(
    @SerializedName("id") val id: String,
    @SerializedName("node_profile_id") val nodeProfileId: String,
    @SerializedName("assignment_id") val assignmentId: String,
    @SerializedName("block_id") val blockId: String,
    @SerializedName("shard_index") val shardIndex: Int,
    @SerializedName("nonce") val nonce: String,
    @SerializedName("expected_commitment") val expectedCommitment: String,
    @SerializedName("policy_version") val policyVersion: String,
    @SerializedName("issued_at") val issuedAt: String,
    @SerializedName("deadline_at") val deadlineAt: String,
)
