/*
 * Gson fills one shard assignment from JSON, with the shard content carried as an encrypted Base64
 * string.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Nothing here decodes or decrypts the payload, and shardSize and shardDigest are never checked
 * against it.
 */
data class DistributedLedgerAssignedShardResponse(
    @SerializedName("assignment_id") val assignmentId: String,
    @SerializedName("block_id") val blockId: String,
    @SerializedName("manifest_id") val manifestId: String,
    @SerializedName("content_id") val contentId: String,
    @SerializedName("shard_index") val shardIndex: Int,
    @SerializedName("shard_digest") val shardDigest: String,
    @SerializedName("shard_size") val shardSize: Long,
    @SerializedName("encrypted_shard") val encryptedShardBase64: String,
)
