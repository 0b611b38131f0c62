/*
 * Declares the Retrofit endpoints for relay participation: reading feature flags and earnings,
 * opting in or out, sending heartbeats and asking for a relay match.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.relay.RelayMatch
import com.raldenor.core.network.relay.RelayOptInBody
import com.raldenor.core.network.relay.RelayRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RelayApi {
    @GET("api/v1/config/features")
    suspend fun getFeatures(): Response<FeaturesResponse>

    /**
     * The node id travels in the node_id query string, and the reply stays an untyped map, so
     * callers read its fields by key.
     */
    @GET("api/v1/relay/earnings")
    suspend fun getEarnings(@Query("node_id") nodeId: String): Response<Map<String, Any>>

    @POST("api/v1/relay/opt-in")
    suspend fun optIn(@Body body: RelayOptInBody): Response<Map<String, String>>

    @POST("api/v1/relay/opt-out")
    suspend fun optOut(@Body body: Map<String, String>): Response<Map<String, String>>

    @POST("api/v1/relay/heartbeat")
    suspend fun heartbeat(@Body body: Map<String, String>): Response<Map<String, String>>

    @POST("api/v1/relay/request")
    suspend fun requestRelay(@Body body: RelayRequestBody): Response<RelayMatch>
}
