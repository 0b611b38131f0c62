/*
 * Wraps the AuthApi endpoints behind the AuthNetworkClient interface, turning each HTTP exchange
 * into a Result. Every method builds one request object, makes a single suspending call and
 * branches three ways. A successful response with a body becomes Result.Success holding shared
 * network models, a non-success status becomes Result.Error carrying that status code, and a
 * thrown exception becomes Result.Error with the exception as its cause. Coroutine cancellation is
 * the one exception rethrown rather than wrapped. The adapter keeps no state beyond authApi, so
 * its methods can be called in any order.
 */
package com.raldenor.data.repository.auth.shared

import com.raldenor.core.common.result.AppError
import com.raldenor.core.common.result.Result
import com.raldenor.core.network.api.AuthApi
import com.raldenor.core.network.model.request.BackupCodeLoginRequest
import com.raldenor.core.network.model.request.ExchangeInstallTokenRequest
import com.raldenor.core.network.model.request.LoginRequest
import com.raldenor.core.network.model.request.OAuthLoginRequest
import com.raldenor.core.network.model.request.RegisterRequest
import com.raldenor.core.network.model.request.TwoFactorLoginRequest
import com.raldenor.shared.network.auth.AuthNetworkClient
import com.raldenor.shared.network.auth.NetworkInstallTokenExchangeResult
import com.raldenor.shared.network.auth.NetworkLoginResult
import com.raldenor.shared.network.auth.NetworkTokenPair
import com.raldenor.shared.network.auth.OAuthProviderType
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * A single instance is shared, which works because the class holds only the injected authApi and
 * no per-call state.
 */
@Singleton
class AuthApiNetworkAdapter @Inject constructor(
    private val authApi: AuthApi,
) : AuthNetworkClient {

    /**
     * The result may carry no tokens; in that case the caller reads requires2FA and userId, and
     * userId is what verifyTwoFactorLogin and verifyBackupCodeLogin take as input.
     */
    override suspend fun login(email: String, password: String): Result<NetworkLoginResult> {
        return try {
            val response = authApi.login(LoginRequest(email = email, password = password))
            if (response.isSuccessful) {
                // A successful status with a missing body is reported as an error rather than a
                // success with empty data.
                val body = response.body()
                    ?: return Result.Error(AppError(message = "Empty response"))
                // An absent tokenPair stays null instead of failing, so a login that stops at the
                // second-factor step still returns Success.
                val tokens = body.tokenPair?.let {
                    NetworkTokenPair(it.accessToken, it.refreshToken, it.expiresAt)
                }
                Result.Success(
                    NetworkLoginResult(tokens, body.requires2FA, body.userId),
                )
            } else {
                // A null error body becomes "", which JSONObject rejects; the catch below then
                // yields "", so an unreadable body just falls through to the generic message.
                val errBody = response.errorBody()?.string()
                val error = try {
                    JSONObject(errBody ?: "").optString("error", "")
                } catch (_: Exception) { "" }
                // Only the server code oauth_only is passed through; for example
                // {"error":"oauth_only"} gives message "oauth_only", while
                // {"error":"bad_password"} gives "Login failed".
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = if (error == "oauth_only") "oauth_only" else "Login failed",
                    ),
                )
            }
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation working, because the broad Exception catch below would
            // otherwise swallow it and return an Error.
            throw e
        } catch (e: Exception) {
            // Failures such as I/O errors keep the original exception as cause, with "Network
            // error" used only when that exception has no message.
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    override suspend fun register(
        email:                 String,
        username:              String?,
        password:              String,
        referralCode:          String?,
        referralFallbackCode: String?,
    ): Result<NetworkTokenPair> {
        return try {
            // Blank optional fields are sent as null, so a username of "   " reaches the server as
            // absent rather than as whitespace.
            val response = authApi.register(
                RegisterRequest(
                    email = email,
                    username = username?.takeIf { it.isNotBlank() },
                    password = password,
                    referral_code = referralCode?.takeIf { it.isNotBlank() },
                    referral_fallback_code = referralFallbackCode?.takeIf { it.isNotBlank() },
                ),
            )
            if (response.isSuccessful) {
                val body = response.body()
                    ?: return Result.Error(AppError(message = "Empty response"))
                Result.Success(NetworkTokenPair(body.token, body.refreshToken, body.expiresAt))
            } else {
                // The server's error body is not read here, so every failed registration gets the
                // same message and differs only by status code.
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = "Registration failed",
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    override suspend fun verifyTwoFactorLogin(userId: String, code: String): Result<NetworkTokenPair> {
        return try {
            val response = authApi.verify2FALogin(
                TwoFactorLoginRequest(
                    user_id = userId,
                    code = code,
                ),
            )
            if (response.isSuccessful) {
                val body = response.body()
                    ?: return Result.Error(AppError(message = "Empty response"))
                Result.Success(NetworkTokenPair(body.token, body.refreshToken, body.expiresAt))
            } else {
                // The status picks the message; for example 401 gives "Invalid verification code",
                // 429 gives the wait message, and 400 or 500 give "Verification failed".
                val errorMessage = when (response.code()) {
                    401 -> "Invalid verification code"
                    429 -> "Too many attempts. Please wait and try again."
                    else -> "Verification failed"
                }
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = errorMessage,
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * This follows verifyTwoFactorLogin step for step, differing only in the request type and the
     * wording of the 401 message.
     */
    override suspend fun verifyBackupCodeLogin(userId: String, backupCode: String): Result<NetworkTokenPair> {
        return try {
            val response = authApi.verifyBackupCode(
                BackupCodeLoginRequest(
                    user_id = userId,
                    backup_code = backupCode,
                ),
            )
            if (response.isSuccessful) {
                val body = response.body()
                    ?: return Result.Error(AppError(message = "Empty response"))
                Result.Success(NetworkTokenPair(body.token, body.refreshToken, body.expiresAt))
            } else {
                // A 401 here means the backup code was rejected, and 429 shares its wording with
                // the two-factor path.
                val errorMessage = when (response.code()) {
                    401 -> "Invalid backup code"
                    429 -> "Too many attempts. Please wait and try again."
                    else -> "Verification failed"
                }
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = errorMessage,
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * idToken and code are forwarded unchanged, including null, while the provider is sent as its
     * wireValue.
     */
    override suspend fun loginWithOAuth(
        provider:              OAuthProviderType,
        referralCode:          String,
        idToken:               String?,
        code:                  String?,
        referralFallbackCode: String?,
    ): Result<NetworkTokenPair> {
        return try {
            val response = authApi.oauthLogin(
                OAuthLoginRequest(
                    provider = provider.wireValue,
                    id_token = idToken,
                    code = code,
                    referral_code = referralCode?.takeIf { it.isNotBlank() },
                    referral_fallback_code = referralFallbackCode?.takeIf { it.isNotBlank() },
                ),
            )
            if (response.isSuccessful) {
                val body = response.body()
                    ?: return Result.Error(AppError(message = "Empty response"))
                Result.Success(NetworkTokenPair(body.token, body.refreshToken, body.expiresAt))
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = "OAuth login failed",
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The fallback text differs from the other methods' "Network error", so a message-less
            // exception still reads as an OAuth failure.
            Result.Error(AppError(message = e.message ?: "OAuth login failed", cause = e))
        }
    }

    override suspend fun getOAuthProviders(): Result<List<String>> {
        return try {
            val response = authApi.getOAuthProviders()
            if (response.isSuccessful) {
                // Unlike the other methods, a missing body here counts as success with an empty
                // provider list.
                val body = response.body()
                    ?: return Result.Success(emptyList())
                Result.Success(body.providers)
            } else {
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = "Failed to load OAuth providers",
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }

    /**
     * The result mirrors login: a token pair, or null, together with requires2FA and userId.
     */
    override suspend fun exchangeInstallToken(token: String): Result<NetworkInstallTokenExchangeResult> {
        return try {
            val response = authApi.exchangeInstallToken(ExchangeInstallTokenRequest(token))
            if (response.isSuccessful) {
                val body = response.body()
                    ?: return Result.Error(AppError(message = "Empty response"))
                val accessToken = body.accessToken
                val refreshToken = body.refreshToken
                // Tokens are only usable when both are present
                val tokens = if (!accessToken.isNullOrBlank() && !refreshToken.isNullOrBlank()) {
                    // No expiry value is passed on, so tokens from this exchange carry null for
                    // expiresAt.
                    NetworkTokenPair(accessToken, refreshToken, null)
                } else null
                Result.Success(
                    NetworkInstallTokenExchangeResult(
                        tokenPair = tokens,
                        requires2FA = body.requires2FA,
                        userId = body.userId,
                    ),
                )
            } else {
                // The server's error code is read from the JSON "error" field in the same way
                // login does it.
                val errBody = response.errorBody()?.string()
                val errorCode = try {
                    JSONObject(errBody ?: "").optString("error", "")
                } catch (_: Exception) { "" }
                // Any non-empty server code becomes the message as-is; for example
                // {"error":"expired"} yields "expired", while an empty or unparseable body yields
                // "install_token exchange failed".
                Result.Error(
                    AppError(
                        code = response.code(),
                        message = errorCode.ifEmpty { "install_token exchange failed" },
                    ),
                )
            }
        } catch (e: CancellationException) {
            // Cancellation propagates here as in every other method, and only non-cancellation
            // exceptions are converted to Result.Error.
            throw e
        } catch (e: Exception) {
            Result.Error(AppError(message = e.message ?: "Network error", cause = e))
        }
    }
}
