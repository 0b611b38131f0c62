package com.raldenor.core.network.auth

/**
 * Interface for token management.
 */
interface TokenProvider {
    val accessToken: String?
    val refreshToken: String?
    val isAuthenticated: Boolean
    val isTokenLikelyValid: Boolean
    /**
     * Both tokens are saved together; neither can be updated alone.
     */
    fun saveTokens(accessToken: String, refreshToken: String)
    fun clearTokens()
}
