/*
 * Carries three string fields that Gson writes to and reads from JSON under the snake_case keys
 * named in the annotations.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class DistributedLedgerRestoreShardRequest(
    @SerializedName("encrypted_shard_base64") val encryptedShardBase64: String,
    @SerializedName("response_digest") val responseDigest: String,
    @SerializedName("signature_base64") val signatureBase64: String,
)
