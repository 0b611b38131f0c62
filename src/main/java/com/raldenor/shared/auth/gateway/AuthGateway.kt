package com.raldenor.shared.auth.gateway

import com.raldenor.core.common.result.Result
import com.raldenor.shared.domain.auth.AuthLoginResult
import com.raldenor.shared.network.auth.OAuthProviderType

/**
 * App-facing auth gateway interface.
 */
interface AuthGateway {
    /** Returns true if the user is logged in. */
    fun isLoggedIn(): Boolean

    /** Attempt login with e-mail and password. */
    suspend fun login(email: String, password: String): AuthLoginResult

    /** Verify a 2FA code after login. */
    suspend fun verifyTwoFactorLogin(userId: String, code: String): Result<Unit>

    /** Verify a backup code after login. */
    suspend fun verifyBackupCodeLogin(userId: String, backupCode: String): Result<Unit>

    /** Register a new account. */
    suspend fun register(
        email: String,
        username: String?,
        password: String,
        referralCode: String?,
        referralFallbackCode: String? = null,
    ): Result<Unit>

    /** Fetch available OAuth provider names. */
    suspend fun getOAuthProviders(): Result<List<String>>

    /** Sign in through an OAuth provider using an id-token or an authorization code. */
    suspend fun loginWithOAuth(
        provider: OAuthProviderType,
        referralCode: String?,
        idToken: String? = null,
        code: String? = null,
        referralFallbackCode: String? = null,
    ): Result<Unit>

    /** Sign out. */
    fun logout()
}
