package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET

/**
 * Endpoints for the integrity check.
 */
interface IntegrityApi {
    /**
     * Fetch a fresh challenge nonce together with its time-to-live.
     */
    @GET("api/v1/user/integrity/challenge")
    suspend fun getChallenge(): Response<IntegrityChallengeResponse>
}
