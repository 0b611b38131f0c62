/*
 * Creation response for an API key: the listing fields plus full_key, the only model here that
 * carries the whole key.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CreateApiKeyResponse(
    val id: String,
    val name: String,
    @SerializedName("key_prefix") val keyPrefix: String,
    val scopes: List<String>,
    @SerializedName("last_used_at") val lastUsedAt: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("full_key") val fullKey: String,
)
