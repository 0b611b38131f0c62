/*
 * Retrofit endpoint for network stats; Response exposes HTTP status.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET

interface NetworkStatsApi {
    @GET("api/v1/network/stats")
    suspend fun getNetworkStats(): Response<NetworkStatsResponse>
}
