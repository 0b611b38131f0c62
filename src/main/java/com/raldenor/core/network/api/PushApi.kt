/*
 * Declares Retrofit suspend calls that fetch pending pushes and acknowledge delivered ones. Both
 * return Response, so a non-2xx status comes back in it rather than as a thrown exception.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PushApi {

    @GET("api/v1/push/pending")
    suspend fun getPending(@Query("limit") limit: Int = 20): Response<PendingPushListResponse>

    @POST("api/v1/push/ack")
    suspend fun ackDelivered(@Body request: PushAckRequest): Response<PushAckResponse>
}
