/*
 * Declares one Retrofit suspend call for the network journal; callers omitting limit send limit=12
 * as the query parameter.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface NetworkJournalApi {

    /**
     * GET /api/v1/network/journal
     * [limit] defaults to 12.
     */
    @GET("api/v1/network/journal")
    suspend fun getNetworkJournal(
        @Query("limit") limit: Int = 12,
    ): Response<NetworkJournalResponse>
}
