/*
 * Gson response model that maps JSON access_token onto token, next to the refresh token and an
 * optional Long expiry.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("access_token") val token: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("expires_at") val expiresAt: Long? = null
)
