/*
 * Abstracts access and refresh token storage and validity checks.
 */
package com.raldenor.core.network.auth

/**
 * Interface for token management.
 */
interface TokenProvider {
    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun isAuthenticated(): Boolean
    fun isTokenLikelyValid(): Boolean
    /**
     * Takes both tokens as a pair; neither can be saved alone.
     */
    fun saveTokens(accessToken: String, refreshToken: String)
    fun clearTokens()
}
