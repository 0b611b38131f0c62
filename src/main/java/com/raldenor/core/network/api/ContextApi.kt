/*
 * Retrofit endpoints that fetch context payloads for the home, inbox and support screens, and for
 * admin views of one user or the support queue. Each call suspends and returns the raw Response,
 * so callers check the status and body themselves.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ContextApi {
    @GET("api/v1/context/home")
    suspend fun getHomeContext(): Response<ContextResponseDto>

    @GET("api/v1/context/inbox")
    suspend fun getInboxContext(): Response<ContextResponseDto>

    @GET("api/v1/context/support")
    suspend fun getSupportContext(): Response<ContextResponseDto>

    @GET("api/v1/admin/context/user/{id}")
    suspend fun getAdminUserContext(@Path("id") userId: String): Response<ContextResponseDto>

    /**
     * Retrofit omits null filters from the query string, so unset filters send only limit and
     * offset.
     */
    @GET("api/v1/admin/context/support-queue")
    suspend fun getAdminSupportQueueContext(
        @Query("status") status: String? = null,
        @Query("priority") priority: String? = null,
        @Query("response_mode") responseMode: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<ContextResponseDto>
}
