/*
 * Declares suspending Retrofit calls for proxy plans, subscribing, subscriptions, usage and
 * proxied requests. Each returns a Response, so non-2xx replies arrive as values the caller must
 * check rather than as exceptions.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.bandwidth.BandwidthPlanResponse
import com.raldenor.core.network.model.bandwidth.BandwidthSubscriptionResponse
import com.raldenor.core.network.model.bandwidth.BandwidthUsageResponse
import com.raldenor.core.network.model.bandwidth.ProxyRequestApiRequest
import com.raldenor.core.network.model.bandwidth.ProxyRequestResponse
import com.raldenor.core.network.model.bandwidth.SubscribeBandwidthRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit interface for the RaldeNor Bandwidth Service.
 */
interface BandwidthApi {

    @GET("api/v1/proxy/plans")
    suspend fun getPlans(): Response<List<BandwidthPlanResponse>>

    @POST("api/v1/proxy/subscribe")
    suspend fun subscribe(
        @Body request: SubscribeBandwidthRequest,
    ): Response<BandwidthSubscriptionResponse>

    /**
     * The path is singular, yet the reply is parsed as a list, which may hold any number of
     * subscriptions.
     */
    @GET("api/v1/proxy/subscription")
    suspend fun getMySubscriptions(): Response<List<BandwidthSubscriptionResponse>>

    /**
     * subscriptionId goes into the query string, e.g. "s1" gives
     * api/v1/proxy/usage?subscription_id=s1.
     */
    @GET("api/v1/proxy/usage")
    suspend fun getUsage(
        @Query("subscription_id") subscriptionId: String,
    ): Response<BandwidthUsageResponse>

    @POST("api/v1/proxy/request")
    suspend fun proxyRequest(
        @Body request: ProxyRequestApiRequest,
    ): Response<ProxyRequestResponse>
}
