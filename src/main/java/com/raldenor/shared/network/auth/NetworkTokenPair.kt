/*
 * Access and refresh tokens with an optional expiry value.
 */
package com.raldenor.shared.network.auth

data class NetworkTokenPair(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long?,
)
