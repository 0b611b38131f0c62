/*
 * Implements AuthGateway on top of AuthNetworkClient and TokenStore. Each sign-in style call
 * forwards its arguments to the matching network method. On success it saves the returned access
 * and refresh tokens, so the session is stored before the caller sees success. Network errors pass
 * through unchanged, except that login converts them to AuthLoginResult.Failure via toAuthError.
 * Login status and logout touch only TokenStore, never the network, so they reflect whatever the
 * last successful save or clear left there.
 */
package com.raldenor.data.repository.auth.shared

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.shared.auth.gateway.AuthGateway
import com.raldenor.shared.domain.auth.AuthError
import com.raldenor.shared.domain.auth.AuthLoginResult
import com.raldenor.shared.domain.auth.toAuthError
import com.raldenor.shared.network.auth.AuthNetworkClient
import com.raldenor.shared.network.auth.OAuthProviderType
import com.raldenor.shared.storage.TokenStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SharedAuthGatewayImpl @Inject constructor(
    private val networkClient: AuthNetworkClient,
    private val tokenStore: TokenStore
) : AuthGateway {
    override suspend fun login(email: String, password: String): AuthLoginResult {
        return when (val result = networkClient.login(email, password)) {
            is Result.Success -> {
                val payload = result.data
                val tokens = payload.tokenPair
                val userId = payload.userId
                // Two-factor is chosen only when the flag is set and a non-blank user id came
                // back. If requiresTwoFactor is true but userId is blank, the branch falls
                // through, so any returned tokens are still saved and reported as Success.
                if (payload.requiresTwoFactor && !userId.isNullOrBlank()) {
                    AuthLoginResult.RequiresTwoFactor(userId)
                } else if (tokens != null) {
                    try {
                        // A storage exception becomes a Failure instead of escaping, so this
                        // branch returns a result rather than throwing.
                        tokenStore.saveTokens(tokens.accessToken, tokens.refreshToken)
                        AuthLoginResult.Success
                    } catch (_: Exception) {
                        AuthLoginResult.Failure(AuthError(message = "session_save_failed"))
                    }
                } else {
                    // Reached when the response neither asks for two-factor with a usable id nor
                    // carries tokens.
                    AuthLoginResult.Failure(AuthError(message = "Invalid login response"))
                }
            }
            is Result.Error -> AuthLoginResult.Failure(result.error.toAuthError())
            is Result.Loading -> AuthLoginResult.Failure(AuthError(message = "Unexpected loading state"))
        }
    }

    override suspend fun register(
        email: String,
        username: String?,
        password: String,
        referralCode: String?,
        referralFallbackCode: String?
    ): Result<Unit> {
        return when (val result = networkClient.register(email, username, password, referralCode, referralFallbackCode)) {
            is Result.Success -> {
                // Unlike in login and loginWithOAuth, an exception from saveTokens here is not
                // caught and propagates to the caller, and the same holds for both verify methods.
                tokenStore.saveTokens(result.data.accessToken, result.data.refreshToken)
                Result.Success(Unit)
            }

            is Result.Error -> result
            is Result.Loading -> Result.Loading
        }
    }

    override suspend fun verifyTwoFactorLogin(userId: String, code: String): Result<Unit> {
        return when (val result = networkClient.verifyTwoFactorLogin(userId, code)) {
            is Result.Success -> {
                tokenStore.saveTokens(result.data.accessToken, result.data.refreshToken)
                Result.Success(Unit)
            }

            is Result.Error -> result
            is Result.Loading -> Result.Loading
        }
    }

    override suspend fun verifyBackupCodeLogin(userId: String, backupCode: String): Result<Unit> {
        return when (val result = networkClient.verifyBackupCodeLogin(userId, backupCode)) {
            is Result.Success -> {
                tokenStore.saveTokens(result.data.accessToken, result.data.refreshToken)
                Result.Success(Unit)
            }

            is Result.Error -> result
            is Result.Loading -> Result.Loading
        }
    }

    override suspend fun loginWithOAuth(
        provider: OAuthProviderType,
        referralCode: String?,
        idToken: String?,
        code: String?,
        referralFallbackCode: String?
    ): Result<Unit> {
        // A null referralCode is sent as an empty string, while referralFallbackCode, idToken and
        // code are forwarded as given, null included.
        return when (val result = networkClient.loginWithOAuth(provider, referralCode.orEmpty(), idToken, code, referralFallbackCode)) {
            is Result.Success -> {
                try {
                    tokenStore.saveTokens(result.data.accessToken, result.data.refreshToken)
                    Result.Success(Unit)
                } catch (_: Exception) {
                    Result.Error(AppError(message = "session_save_failed"))
                }
            }

            is Result.Error -> result
            is Result.Loading -> Result.Loading
        }
    }

    /**
     * The network client's result is returned as is, with no caching or token handling.
     */
    override suspend fun getOAuthProviders() = networkClient.getOAuthProviders()

    override fun isLoggedIn() = tokenStore.isAuthenticated()

    override fun logout() = tokenStore.clearAuthData()
}
