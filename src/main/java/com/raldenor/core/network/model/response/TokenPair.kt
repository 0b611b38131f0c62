/*
 * Holds access and refresh tokens; Gson maps the snake_case JSON keys onto these camelCase
 * properties.
 */
package com.raldenor.core.network.model.response

import com.google.gson.annotations.SerializedName

data class TokenPair(
    @SerializedName("access_token")
    val accessToken: String,
    
    @SerializedName("refresh_token")
    val refreshToken: String,
    
    @SerializedName("expires_at")
    val expiresAt: Long? = null
)
