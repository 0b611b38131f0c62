/*
 * Retrofit endpoint that fetches TURN credentials for one node, sent as the node_id query
 * parameter.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface TurnApi {
    @GET("api/v1/turn/credentials")
    suspend fun getCredentials(
        @Query("node_id") nodeId: String
    ): Response<TURNCredentialsResponse>
}
