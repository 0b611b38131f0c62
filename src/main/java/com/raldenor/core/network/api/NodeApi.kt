/*
 * Declares the suspending Retrofit calls a node uses to register, send heartbeats and metrics,
 * read its stats and workload, and change its mode. Each call returns a Retrofit Response, so HTTP
 * error statuses come back for the caller to check rather than as exceptions.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.request.HeartbeatRequest
import com.raldenor.core.network.model.request.HeartbeatResponse
import com.raldenor.core.network.model.request.NodeMetricsRequest
import com.raldenor.core.network.model.request.NodeRegisterRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface NodeApi {

    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's own path.
     */
    @POST("api/v1/nodes/register")
    suspend fun registerNode(
        @Body request: NodeRegisterRequest
    ): Response<NodeEnvelopeResponse>

    /**
     * Posts to a fixed path with no node id and discards any reply body; extendedHeartbeat sends
     * the same request per node and reads a HeartbeatResponse.
     */
    @POST("api/v1/nodes/heartbeat")
    suspend fun sendHeartbeat(
        @Body request: HeartbeatRequest
    ): Response<Unit>

    @POST("api/v1/nodes/{id}/metrics")
    suspend fun sendMetrics(
        @Path("id") nodeId: String,
        @Body request: NodeMetricsRequest
    ): Response<Unit>

    @GET("api/v1/nodes/{id}/stats")
    suspend fun getNodeStats(
        @Path("id") nodeId: String
    ): Response<NodeEnvelopeResponse>

    @PUT("api/v1/nodes/{id}/mode")
    suspend fun updateNodeMode(
        @Path("id") nodeId: String,
        @Body request: NodeUpdateModeRequest
    ): Response<NodeUpdateModeResponse>

    @POST("api/v1/nodes/{id}/heartbeat")
    suspend fun extendedHeartbeat(
        @Path("id") nodeId: String,
        @Body request: HeartbeatRequest
    ): Response<HeartbeatResponse>

    @GET("api/v1/nodes/{id}/workload")
    suspend fun getNodeWorkload(
        @Path("id") nodeId: String
    ): Response<WorkloadResponseDto>

}
