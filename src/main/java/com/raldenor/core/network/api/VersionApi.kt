/*
 * Exposes the single suspend call that checks for an app update.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.response.UpdateCheckResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Version check.
 *
 * Endpoint: GET /api/v1/app/version?current_version=<versionCode>&beta=<bool>
 * Response: UpdateCheckResponse envelope.
 */
interface VersionApi {

    /**
     * Retrofit leaves a null version code out of the query, so the request then carries only beta,
     * which defaults to false.
     */
    @GET("api/v1/app/version")
    suspend fun checkVersion(
        @Query("current_version") currentVersionCode: Int? = null,
        @Query("beta") includeBeta: Boolean = false,
    ): Response<UpdateCheckResponse>
}
