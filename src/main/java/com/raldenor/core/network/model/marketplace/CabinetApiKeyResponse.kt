/*
 * Describes a stored API key for listing; it carries key_prefix and scopes but, unlike
 * CreateApiKeyResponse, no full key.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CabinetApiKeyResponse(
    val id: String,
    val name: String,
    @SerializedName("key_prefix") val keyPrefix: String,
    val scopes: List<String>,
    @SerializedName("last_used_at") val lastUsedAt: String?,
    @SerializedName("created_at") val createdAt: String,
)
