/*
 * Declares the authentication calls, each returning a Result: password login, registration,
 * two-factor and backup-code verification, OAuth provider listing and sign-in, and install-token
 * exchange.
 */
package com.raldenor.shared.network.auth

import com.raldenor.core.common.result.Result

interface AuthNetworkClient {
    suspend fun login(email: String, password: String): Result<NetworkLoginResult>
    suspend fun register(
        email: String,
        username: String?,
        password: String,
        referralCode: String?,
        referralFallbackCode: String? = null,
    ): Result<NetworkTokenPair>

    /**
     * Takes a userId, like the one NetworkLoginResult can carry next to its requiresTwoFactor
     * flag.
     */
    suspend fun verifyTwoFactorLogin(userId: String, code: String): Result<NetworkTokenPair>
    suspend fun verifyBackupCodeLogin(userId: String, backupCode: String): Result<NetworkTokenPair>

    suspend fun getOAuthProviders(): Result<List<String>>
    /**
     * Unlike in register, referralCode is required here, while idToken, code and the fallback code
     * may each be left null.
     */
    suspend fun loginWithOAuth(
        provider: OAuthProviderType,
        referralCode: String,
        idToken: String? = null,
        code: String? = null,
        referralFallbackCode: String? = null,
    ): Result<NetworkTokenPair>

    suspend fun exchangeInstallToken(token: String): Result<NetworkInstallTokenExchangeResult>
}
