/*
 * Declares the Retrofit endpoints for login, registration, token refresh, OAuth, two-factor setup
 * and the auth check, all as suspend calls. Each call returns a Retrofit Response, so HTTP error
 * statuses come back as values that callers must inspect rather than as exceptions.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.request.BackupCodeLoginRequest
import com.raldenor.core.network.model.request.ExchangeInstallTokenRequest
import com.raldenor.core.network.model.request.LoginRequest
import com.raldenor.core.network.model.request.OAuthLoginRequest
import com.raldenor.core.network.model.request.RefreshTokenRequest
import com.raldenor.core.network.model.request.RegisterRequest
import com.raldenor.core.network.model.request.TwoFactorDisableRequest
import com.raldenor.core.network.model.request.TwoFactorLoginRequest
import com.raldenor.core.network.model.request.TwoFactorVerifyRequest
import com.raldenor.core.network.model.response.AuthCheckResponse
import com.raldenor.core.network.model.response.AuthResponse
import com.raldenor.core.network.model.response.ExchangeInstallTokenResponse
import com.raldenor.core.network.model.response.LoginResponse
import com.raldenor.core.network.model.response.OAuthProvidersResponse
import com.raldenor.core.network.model.response.TwoFactorEnableResponse
import com.raldenor.core.network.model.response.TwoFactorStatusResponse
import com.raldenor.core.network.model.response.TwoFactorVerifyResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The paths have no leading slash, so they resolve relative to the Retrofit base URL, including
 * any path segment that URL carries.
 */
interface AuthApi {

    /**
     * Only login yields LoginResponse; the other sign-in routes below return AuthResponse.
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @POST("api/v1/auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>

    @POST("api/v1/auth/refresh")
    suspend fun refreshToken(@Body request: RefreshTokenRequest): Response<AuthResponse>

    @POST("api/v1/auth/oauth")
    suspend fun oauthLogin(@Body request: OAuthLoginRequest): Response<AuthResponse>

    /**
     * Takes a TwoFactorLoginRequest, while the backup route below takes a BackupCodeLoginRequest;
     * both return AuthResponse, like the other sign-in calls.
     */
    @POST("api/v1/auth/2fa/login")
    suspend fun verify2FALogin(@Body request: TwoFactorLoginRequest): Response<AuthResponse>

    @POST("api/v1/auth/2fa/backup")
    suspend fun verifyBackupCode(@Body request: BackupCodeLoginRequest): Response<AuthResponse>

    @POST("api/v1/auth/exchange-install-token")
    suspend fun exchangeInstallToken(@Body request: ExchangeInstallTokenRequest): Response<ExchangeInstallTokenResponse>

    @GET("api/v1/auth/oauth/providers")
    suspend fun getOAuthProviders(): Response<OAuthProvidersResponse>

    /**
     * These routes sit under api/v1/security rather than api/v1/auth.
     */
    @GET("api/v1/security/2fa/status")
    suspend fun get2FAStatus(): Response<TwoFactorStatusResponse>

    /**
     * Sends no body; the result arrives as TwoFactorEnableResponse.
     */
    @POST("api/v1/security/2fa/enable")
    suspend fun enable2FA(): Response<TwoFactorEnableResponse>

    @POST("api/v1/security/2fa/verify")
    suspend fun verify2FA(@Body request: TwoFactorVerifyRequest): Response<TwoFactorVerifyResponse>

    /**
     * Response<Unit> discards any response body, so only the status code shows whether the call
     * succeeded.
     */
    @POST("api/v1/security/2fa/disable")
    suspend fun disable2FA(@Body request: TwoFactorDisableRequest): Response<Unit>

    @GET("api/v1/auth/check")
    suspend fun checkAuth(): Response<AuthCheckResponse>

    /**
     * Like disable2FA, this returns Response<Unit>, so callers judge the result by isSuccessful
     * alone.
     */
    @POST("api/v1/auth/forgot-password")
    suspend fun forgotPassword(@Body request: ForgotPasswordRequest): Response<Unit>
}
