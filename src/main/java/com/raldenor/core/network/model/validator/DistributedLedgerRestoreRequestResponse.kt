/*
 * Carries one issued restore request as Gson-bound strings and an index. The identifiers, the
 * nonce and the expected commitment stay opaque text.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * issuedAt and deadlineAt are unparsed strings, so any deadline check must parse them first.
 * shardIndex is a plain Int with no range check.
 */
data class DistributedLedgerRestoreRequestResponse(
    @SerializedName("id") val id: String,
    @SerializedName("restore_session_id") val restoreSessionId: String,
    @SerializedName("node_profile_id") val nodeProfileId: String,
    @SerializedName("assignment_id") val assignmentId: String,
    @SerializedName("manifest_id") val manifestId: String,
    @SerializedName("block_id") val blockId: String,
    @SerializedName("shard_index") val shardIndex: Int,
    @SerializedName("nonce") val nonce: String,
    @SerializedName("expected_commitment") val expectedCommitment: String,
    @SerializedName("policy_version") val policyVersion: String,
    @SerializedName("issued_at") val issuedAt: String,
    @SerializedName("deadline_at") val deadlineAt: String
)
