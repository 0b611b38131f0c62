/*
 * Result of credential initiation and status calls: required status and nextAction strings, plus
 * nullable timestamp strings.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class ProviderCredentialStatusResponse(
    val status: String,
    @SerializedName("next_action") val nextAction: String,
    @SerializedName("issued_at") val issuedAt: String?,
    @SerializedName("expires_at") val expiresAt: String?,
)
