/*
 * Gson maps one operation block header: sequence and previous block hash for chaining, Merkle root
 * and payload digest over its contents, and version, key epoch and item count labels.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Only graphRootRef is nullable; openedAt and closedAt stay raw strings, so any time parsing falls
 * to callers.
 */
data class DistributedLedgerOperationBlockHeaderResponse(
    @SerializedName("schema_version") val schemaVersion: Int,
    @SerializedName("block_version") val blockVersion: String,
    @SerializedName("sequence") val sequence: Long,
    @SerializedName("previous_block_hash") val previousBlockHash: String,
    @SerializedName("merkle_root") val merkleRoot: String,
    @SerializedName("payload_digest") val payloadDigest: String,
    @SerializedName("policy_version") val policyVersion: String,
    @SerializedName("graph_root_ref") val graphRootRef: String?,
    @SerializedName("key_epoch_id") val keyEpochId: String,
    @SerializedName("coding_version") val codingVersion: String,
    @SerializedName("item_count") val itemCount: Int,
    @SerializedName("opened_at") val openedAt: String,
    @SerializedName("closed_at") val closedAt: String,
)
