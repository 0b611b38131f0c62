/*
 * Retrofit endpoints for the inbox: offset-paged listing, unread count, per-message read and
 * dismiss, and clearing everything. Each call suspends and returns a raw Response, so callers
 * check the HTTP status.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InboxApi {

    @GET("api/v1/inbox")
    suspend fun getInbox(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
        @Query("type") type: String? = null
    ): Response<InboxListResponse>

    @GET("api/v1/inbox/unread-count")
    suspend fun getUnreadCount(): Response<InboxUnreadCountResponse>

    @POST("api/v1/inbox/{id}/read")
    suspend fun markAsRead(@Path("id") messageId: String): Response<Unit>

    @POST("api/v1/inbox/{id}/dismiss")
    suspend fun dismiss(@Path("id") messageId: String): Response<Unit>

    @DELETE("api/v1/inbox")
    suspend fun clearInbox(): Response<Unit>
}
