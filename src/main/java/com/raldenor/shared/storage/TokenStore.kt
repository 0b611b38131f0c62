package com.raldenor.shared.storage

/**
 * Storage of the session token pair, as seen by the shared auth code.
 */
interface TokenStore {
    fun getAccessToken(): String?
    fun getRefreshToken(): String?
    fun saveTokens(accessToken: String, refreshToken: String)
    fun clearAuthData()
    fun isAuthenticated(): Boolean
    val isTokenLikelyValid: Boolean
}
