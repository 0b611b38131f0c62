package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET

/**
 * Returns Response, so HTTP error codes don't throw; callers check isSuccessful.
 */
interface MoneyHubApi {

    /**
     * Fetches the Money Hub snapshot for the current user.
     */
    @GET("api/v1/money-hub")
    suspend fun getMoneyHub(): Response<MoneyHubResponse>
}
