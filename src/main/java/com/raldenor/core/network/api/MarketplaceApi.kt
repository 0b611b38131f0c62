/*
 * Declares the Retrofit endpoints for marketplace plans, availability and orders under
 * api/v1/marketplace. Every call is a suspend function that returns a Retrofit Response. An HTTP
 * error status therefore comes back as a Response rather than an exception, so callers must check
 * the status and body themselves. Orders are created with POST and read with GET. An existing
 * order is changed with PUT on its cancel, upgrade or renew sub-path, keyed by the order id.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.marketplace.AvailabilityResponse
import com.raldenor.core.network.model.marketplace.CancelOrderResponse
import com.raldenor.core.network.model.marketplace.CreateOrderRequest
import com.raldenor.core.network.model.marketplace.OrderDetailsResponse
import com.raldenor.core.network.model.marketplace.OrderResponse
import com.raldenor.core.network.model.marketplace.PlanResponse
import com.raldenor.core.network.model.marketplace.UpgradeOrderRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MarketplaceApi {
    @GET("api/v1/marketplace/plans")
    suspend fun getPlans(): Response<List<PlanResponse>>

    @GET("api/v1/marketplace/plans/{id}")
    suspend fun getPlanById(@Path("id") id: String): Response<PlanResponse>

    @GET("api/v1/marketplace/availability")
    suspend fun getAvailability(): Response<List<AvailabilityResponse>>

    @POST("api/v1/marketplace/orders")
    suspend fun createOrder(@Body request: CreateOrderRequest): Response<OrderResponse>

    /**
     * When status is null, Retrofit leaves the query parameter out, so orders are requested with
     * no status filter.
     */
    @GET("api/v1/marketplace/orders")
    suspend fun getMyOrders(@Query("status") status: String? = null): Response<List<OrderResponse>>

    @GET("api/v1/marketplace/orders/{id}")
    suspend fun getOrderDetails(@Path("id") id: String): Response<OrderDetailsResponse>

    @PUT("api/v1/marketplace/orders/{id}/cancel")
    suspend fun cancelOrder(@Path("id") id: String): Response<CancelOrderResponse>

    @PUT("api/v1/marketplace/orders/{id}/upgrade")
    suspend fun upgradeOrder(@Path("id") id: String, @Body request: UpgradeOrderRequest): Response<OrderResponse>

    @PUT("api/v1/marketplace/orders/{id}/renew")
    suspend fun renewOrder(@Path("id") id: String): Response<OrderResponse>
}
