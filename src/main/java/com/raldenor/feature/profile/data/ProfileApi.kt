/*
 * Declares Retrofit endpoints for the signed-in user's profile, avatar, credits, gamification,
 * login history, sessions, password and email or phone verification. Each path is relative, so it
 * resolves against the Retrofit base URL. Every call suspends and returns a Response, so a non-2xx
 * status comes back as a value the caller must check rather than as an exception.
 */
package com.raldenor.feature.profile.data

import java.util.UUID
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ProfileApi {
    @GET("api/v1/users/me/profile")
    suspend fun getProfile(): Response<ProfileResponse>

    @PUT("api/v1/users/me/profile")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<ProfileResponse>

    /**
     * The caller builds the whole MultipartBody.Part, which sets the form field name, file name
     * and content type, so this declaration adds none.
     */
    @Multipart
    @POST("api/v1/users/me/avatar")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): Response<AvatarResponse>

    @GET("api/v1/users/me/credits")
    suspend fun getCredits(): Response<CreditsResponse>

    @GET("api/v1/gamification/profile")
    suspend fun getGamificationProfile(): Response<GamificationResponse>

    @POST("api/v1/gamification/daily/claim")
    suspend fun claimDailyReward(): Response<ClaimRewardResponse>

    @GET("api/v1/gamification/badges")
    suspend fun getAllBadges(): Response<BadgesResponse>

    @GET("api/v1/gamification/leaderboard")
    suspend fun getLeaderboard(
        @Query("period") period: String,
        @Query("limit") limit: Int = 50,
    ): Response<LeaderboardResponse>

    @GET("api/v1/security/login-history")
    suspend fun getLoginHistory(): Response<LoginHistoryResponse>

    @POST("api/v1/users/me/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): Response<Unit>

    @GET("api/v1/security/sessions")
    suspend fun getSessions(): Response<SessionsResponse>

    @DELETE("api/v1/security/sessions/{id}")
    suspend fun revokeSession(@Path("id") sessionId: java.util.UUID): Response<Unit>

    @POST("api/v1/security/sessions/revoke-all")
    suspend fun revokeAllSessions(): Response<Unit>

    @POST("api/v1/security/verify/email/send")
    suspend fun sendEmailVerificationCode(): Response<SendVerificationCodeResponse>

    @POST("api/v1/security/verify/email/confirm")
    suspend fun confirmEmailVerificationCode(@Body request: ConfirmCodeRequest): Response<Unit>

    @POST("api/v1/security/verify/phone/send")
    suspend fun sendPhoneVerificationCode(): Response<SendVerificationCodeResponse>

    @POST("api/v1/security/verify/phone/confirm")
    suspend fun confirmPhoneVerificationCode(@Body request: ConfirmCodeRequest): Response<Unit>

    @POST("api/v1/security/set-password")
    suspend fun setPassword(@Body request: SetPasswordRequest): Response<Unit>

}
