/*
 * Holds one storage assignment that Gson decodes from JSON, with each snake_case key bound to a
 * camelCase property through @SerializedName.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Only lastVerifiedAt is declared nullable, and the timestamps and state are kept as raw strings,
 * so callers must parse them.
 */
data class DistributedLedgerStorageAssignmentResponse(
    @SerializedName("id") val id: String,
    @SerializedName("manifest_id") val manifestId: String,
    @SerializedName("block_id") val blockId: String,
    @SerializedName("block_sequence") val blockSequence: Long,
    @SerializedName("shard_index") val shardIndex: Int,
    @SerializedName("shard_digest") val shardDigest: String,
    @SerializedName("shard_size") val shardSize: Long,
    @SerializedName("state") val state: String,
    @SerializedName("assigned_at") val assignedAt: String,
    @SerializedName("last_verified_at") val lastVerifiedAt: String?,
)
