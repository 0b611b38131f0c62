/*
 * Retrofit suspend endpoints for registering a device and for reading and patching user
 * preferences. Both PATCH methods hit the same preferences path: one sends the typed request and
 * gets preferences back, and the other sends a raw flag map and parses no body.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST

interface UserDeviceApi {
    @POST("api/v1/user/devices")
    suspend fun registerDevice(@Body request: RegisterUserDeviceRequest): Response<Unit>

    @GET("api/v1/user/preferences")
    suspend fun getPreferences(): Response<UserPreferencesResponse>

    @PATCH("api/v1/user/preferences")
    suspend fun updatePreferences(
        @Body request: UpdatePreferencesRequest,
    ): Response<UserPreferencesResponse>

    /**
     * Referral notification flags keyed by their backend names, e.g. "referral_new"; only the
     * keys sent change.
     */
    @PATCH("api/v1/user/preferences")
    suspend fun updateReferralNotifPrefs(
        @Body body: Map<String, Boolean>,
    ): Response<Unit>
}
