/*
 * Holds one active server entry of a provider as Gson reads it, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Only tunnelUrl is nullable, and status and serverMode stay raw strings.
 */
data class ProviderActiveServerResponse(
    @SerializedName("server_id") val serverId: String,
    @SerializedName("display_name") val displayName: String,
    val status: String,
    @SerializedName("server_mode") val serverMode: String,
    @SerializedName("tunnel_url") val tunnelUrl: String?,
    @SerializedName("created_at") val createdAt: String
)
