/*
 * Authenticates users against the remote auth API and keeps the resulting session tokens through
 * TokenProvider. Each public call wraps one API request, converts the HTTP response into a
 * LoginResult or Result value, and stores the access and refresh tokens only when a call yields a
 * usable pair. A login that answers with Requires2FA must be followed by verify2FALogin or
 * verifyBackupCodeLogin with the returned user id before any tokens exist. logout clears tokens
 * and security preferences locally. The remaining calls manage two-factor settings and re-check
 * the current user id with the server.
 */
package com.raldenor.data.repository.auth

import android.util.Log

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.network.api.AuthApi
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.model.request.BackupCodeLoginRequest
import com.raldenor.core.network.model.request.LoginRequest
import com.raldenor.core.network.model.request.OAuthLoginRequest
import com.raldenor.core.network.model.request.RegisterRequest
import com.raldenor.core.network.model.request.TwoFactorDisableRequest
import com.raldenor.core.network.model.request.TwoFactorLoginRequest
import com.raldenor.core.network.model.request.TwoFactorVerifyRequest
import com.raldenor.core.network.model.response.AuthResponse
import com.raldenor.core.network.model.response.TwoFactorEnableResponse

import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.HttpException
import retrofit2.Response

/**
 * One shared instance holds no mutable state of its own; all session state lives in TokenProvider
 * and SecurityPreferences.
 */
@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val securityPreferences: SecurityPreferences,
    private val tokenProvider: TokenProvider
) {

    /**
     * Outcome of password login: tokens saved, a second factor still needed for the given user id,
     * or a failure.
     */
    sealed class LoginResult {
        object Success : LoginResult()
        data class Requires2FA(val userId: String) : LoginResult()
        data class Error(val error: AppError) : LoginResult()
    }

    /**
     * Save tokens via TokenProvider and verify they were saved.
     */
    private fun saveTokens(accessToken: String, refreshToken: String) {
        // Only token lengths are logged, so the token values never reach logcat.
        Log.d(TAG, "saveTokens: saving tokens (accessToken=${accessToken.length} chars, refreshToken=${refreshToken.length} chars)")
        tokenProvider.saveTokens(accessToken, refreshToken)
        Log.d(TAG, "saveTokens: tokens saved, verifying...")
        // The read-back is diagnostic only: a null token is logged but the caller still reports
        // success.
        val verifyToken = tokenProvider.getAccessToken()
        if (verifyToken != null) {
            Log.d(TAG, "saveTokens: VERIFIED - token is accessible (${verifyToken.length} chars)")
        } else {
            Log.e(TAG, "saveTokens: FAILED - token is NULL after save!")
        }
    }

    /**
     * Login with email/password. Returns Requires2FA if the account has 2FA enabled.
     */
    suspend fun login(email: String, password: String): LoginResult {
        // The response is checked in order: HTTP status, then body presence, then the 2FA flag,
        // then the token pair.
        return try {
            val response = authApi.login(LoginRequest(email = email, password = password))
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    val userId = body.userId
                    val tokenPair = body.tokenPair
                    // Requires2FA needs both the flag and a user id; if the flag is set but userId
                    // is null, the method falls through and succeeds only when a token pair is
                    // present.
                    if (body.requires2FA && userId != null) {
                        LoginResult.Requires2FA(userId)
                    } else if (tokenPair != null) {
                        saveTokens(tokenPair.accessToken, tokenPair.refreshToken)
                        LoginResult.Success
                    } else {
                        LoginResult.Error(AppError(message = "Invalid login response"))
                    }
                } else {
                    LoginResult.Error(AppError(message = "Empty response"))
                }
            } else {
                // The HTTP status is kept in the error so callers can tell, for example, 401 from
                // 500.
                LoginResult.Error(AppError(code = response.code(), message = "Login failed"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LoginResult.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * Verify 2FA TOTP code after login returns Requires2FA.
     */
    suspend fun verify2FALogin(userId: String, code: String): Result<Unit> {
        return try {
            val response = authApi.verify2FALogin(TwoFactorLoginRequest(userId, code))
            if (response.isSuccessful) {
                response.body()?.let { authResponse ->
                    saveTokens(authResponse.token, authResponse.refreshToken)
                    Result.Success(Unit)
                } ?: Result.Error(AppError(message = "Empty response"))
            } else {
                // Status codes map to user-facing text: 401 means a wrong code, 429 means rate
                // limiting, and any other status gets a generic message.
                val msg = when (response.code()) {
                    401 -> "Invalid verification code"
                    429 -> "Too many attempts. Please wait and try again."
                    else -> "Verification failed"
                }
                Result.Error(AppError(code = response.code(), message = msg))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * Verify 2FA using a backup code instead of TOTP code.
     */
    suspend fun verifyBackupCodeLogin(userId: String, backupCode: String): Result<Unit> {
        return try {
            // Follows the same save-and-map flow as verify2FALogin, with only the request type and
            // the 401 message differing.
            val response = authApi.verifyBackupCode(BackupCodeLoginRequest(userId, backupCode))
            if (response.isSuccessful) {
                response.body()?.let { authResponse ->
                    saveTokens(authResponse.token, authResponse.refreshToken)
                    Result.Success(Unit)
                } ?: Result.Error(AppError(message = "Empty response"))
            } else {
                val msg = when (response.code()) {
                    401 -> "Invalid backup code"
                    429 -> "Too many attempts. Please wait and try again."
                    else -> "Verification failed"
                }
                Result.Error(AppError(code = response.code(), message = msg))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    suspend fun register(email: String, username: String? = null, password: String, referralCode: String? = null): Result<Unit> {
        return try {
            // A blank username is sent as null, while the referral code is passed through
            // unchanged even if blank.
            val response = authApi.register(
                RegisterRequest(
                    email = email,
                    username = username?.takeIf { it.isNotBlank() },
                    password = password,
                    referral_code = referralCode
                )
            )
            if (response.isSuccessful) {
                response.body()?.let { authResponse ->
                    saveTokens(authResponse.token, authResponse.refreshToken)
                    Result.Success(Unit)
                } ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = "Registration failed"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * Re-reads the authenticated user id from the server and accepts it only if it is
     * a canonical, non-nil UUID.
     */
    suspend fun getVerifiedActorId(): Result<String> {
        // All failures share the message actor_unavailable and differ only in code: the HTTP
        // status on a non-2xx reply, 401 when the server says not authenticated, 502 for a missing
        // body or a malformed id, and no code when an exception is thrown.
        return try {
            val response = authApi.checkAuth()
            if (!response.isSuccessful) {
                // The exception is built from the response before the error body is closed, so the
                // connection is released while the HTTP status stays available as the cause.
                val cause = HttpException(response)
                response.errorBody()?.close()
                return Result.Error(AppError(code = response.code(), message = "actor_unavailable", cause = cause))
            }
            val body = response.body()
                ?: return Result.Error(AppError(code = 502, message = "actor_unavailable"))
            // A successful HTTP reply can still report an unauthenticated session, which is
            // treated as 401.
            if (!body.authenticated) {
                return Result.Error(AppError(code = 401, message = "actor_unavailable"))
            }
            val raw = body.userId
                ?: return Result.Error(AppError(code = 502, message = "actor_unavailable"))
            // Parsing and printing back yields the canonical lowercase form; for example, an
            // uppercase id such as ABCDEF01-... parses but prints as abcdef01-..., so the
            // comparison below rejects it.
            val canonical = try { UUID.fromString(raw).toString() } catch (_: IllegalArgumentException) { null }
            // Only ids that parse, equal their own canonical form, and are not the all-zero UUID
            // are accepted.
            if (canonical == null || canonical != raw || raw == "00000000-0000-0000-0000-000000000000") {
                return Result.Error(AppError(code = 502, message = "actor_unavailable"))
            }
            Result.Success(raw)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The exception message is not passed on; only the cause is kept.
            Result.Error(AppError(message = "actor_unavailable", cause = e))
        }
    }

    /**
     * Reflects only the locally stored token state; no server call is made.
     */
    fun isLoggedIn(): Boolean = tokenProvider.isAuthenticated()

    /**
     * Local-only sign-out: no API request is sent, and both stores are cleared synchronously.
     */
    fun logout() {
        tokenProvider.clearTokens()
        securityPreferences.clearAuthData()
    }

    /**
     * Google sends an ID token, while Yandex and GitHub send an authorization code; all three
     * share handleOAuthResponse.
     */
    suspend fun loginWithGoogle(idToken: String, referralCode: String? = null): Result<Unit> {
        return try {
            val response = authApi.oauthLogin(
                OAuthLoginRequest(
                    provider = OAuthProvider.GOOGLE.value,
                    id_token = idToken,
                    referral_code = referralCode?.takeIf { it.isNotBlank() }
                )
            )
            handleOAuthResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Google login failed", cause = e))
        }
    }

    /**
     * A blank referral code is sent as null here, unlike in register.
     */
    suspend fun loginWithYandex(code: String, referralCode: String? = null): Result<Unit> {
        return try {
            val response = authApi.oauthLogin(
                OAuthLoginRequest(
                    provider = OAuthProvider.YANDEX.value,
                    code = code,
                    referral_code = referralCode?.takeIf { it.isNotBlank() }
                )
            )
            handleOAuthResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Yandex login failed", cause = e))
        }
    }

    suspend fun loginWithGitHub(code: String, referralCode: String? = null): Result<Unit> {
        return try {
            val response = authApi.oauthLogin(
                OAuthLoginRequest(
                    provider = OAuthProvider.GITHUB.value,
                    code = code,
                    referral_code = referralCode?.takeIf { it.isNotBlank() }
                )
            )
            handleOAuthResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "GitHub login failed", cause = e))
        }
    }

    /**
     * Stricter than the other login paths: a 2xx reply is accepted only when both tokens are
     * non-blank, so an empty string never reaches saveTokens.
     */
    private fun handleOAuthResponse(response: Response<AuthResponse>): Result<Unit> {
        return if (response.isSuccessful) {
            val authResponse = response.body()
            if (authResponse == null) {
                Log.e(TAG, "handleOAuthResponse: 200 OK but body is null — treating as error")
                Result.Error(AppError(message = "OAuth login failed: empty server response"))
            } else if (authResponse.token.isNotBlank() && authResponse.refreshToken.isNotBlank()) {
                saveTokens(authResponse.token, authResponse.refreshToken)
                Result.Success(Unit)
            } else {
                Log.e(TAG, "handleOAuthResponse: tokens are blank (token=${authResponse.token.length}, refreshToken=${authResponse.refreshToken.length})")
                Result.Error(AppError(message = "OAuth login failed: blank tokens in response"))
            }
        } else {
            Result.Error(AppError(code = response.code(), message = "OAuth login failed"))
        }
    }

    /**
     * Returns the server's enabled flag; an empty 2xx body becomes an error, not false.
     */
    suspend fun get2FAStatus(): Result<Boolean> {
        return try {
            val response = authApi.get2FAStatus()
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.isEnabled) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = "Failed to get 2FA status"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * The whole enable response is returned as is, with nothing stored locally.
     */
    suspend fun enable2FA(): Result<TwoFactorEnableResponse> {
        return try {
            val response = authApi.enable2FA()
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                Result.Error(AppError(code = response.code(), message = "Failed to enable 2FA"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * Confirms a 2FA setup code and returns the backup codes the server issues in reply.
     */
    suspend fun verify2FA(code: String): Result<List<String>> {
        return try {
            val response = authApi.verify2FA(TwoFactorVerifyRequest(code))
            if (response.isSuccessful) {
                response.body()?.let { Result.Success(it.backupCodes) }
                    ?: Result.Error(AppError(message = "Empty response"))
            } else {
                // Every non-2xx status, not only 401, is reported as an invalid code.
                Result.Error(AppError(code = response.code(), message = "Invalid verification code"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * The response body is ignored; success depends only on the HTTP status.
     */
    suspend fun disable2FA(password: String, code: String): Result<Unit> {
        return try {
            val response = authApi.disable2FA(TwoFactorDisableRequest(password, code))
            if (response.isSuccessful) Result.Success(Unit)
            else Result.Error(AppError(code = response.code(), message = "Failed to disable 2FA"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    companion object {
        private const val TAG = "AuthRepositoryImpl"
    }
}
