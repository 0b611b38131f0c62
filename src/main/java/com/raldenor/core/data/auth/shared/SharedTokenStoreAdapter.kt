/*
 * Exposes the network module's TokenProvider through the shared TokenStore interface, forwarding
 * each read and write to it.
 */
package com.raldenor.core.data.auth.shared

import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.shared.storage.TokenStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SharedTokenStoreAdapter @Inject constructor(
    private val tokenProvider: TokenProvider,
    private val securityPreferences: SecurityPreferences,
) : TokenStore {

    override fun getAccessToken(): String? = tokenProvider.getAccessToken()

    override fun getRefreshToken(): String? = tokenProvider.getRefreshToken()

    override fun saveTokens(accessToken: String, refreshToken: String) {
        tokenProvider.saveTokens(accessToken, refreshToken)
    }

    /**
     * Clears through the provider first, then calls clearAuthData on SecurityPreferences directly;
     * if the provider call throws, the second call is skipped.
     */
    override fun clearAuthData() {
        tokenProvider.clearTokens()
        securityPreferences.clearAuthData()
    }

    override fun isAuthenticated(): Boolean = tokenProvider.isAuthenticated()

    /**
     * Computed on every read rather than stored, so each access goes back through the provider.
     */
    override val isTokenLikelyValid: Boolean
        get() = tokenProvider.isTokenLikelyValid()
}
