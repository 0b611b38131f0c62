/*
 * Retrofit interface for the exchange HTTP endpoints, where every call suspends and returns the
 * raw Retrofit Response, so callers must check the status and a possibly null body themselves.
 * Preview, placement and cancellation each send an integrity token and an idempotency key as
 * headers, while the other calls take only path or query values. The book call returns an
 * undecoded ResponseBody, so parsing it is left to the caller.
 */
package com.raldenor.core.network.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ExchangeApi {

    @GET("api/v1/exchange/markets")
    suspend fun getMarkets(): Response<ExchangeMarketsResponse>

    /**
     * Retrofit leaves the include parameter out of the query when it is null.
     */
    @GET("api/v1/exchange/markets/{market_id}/book")
    suspend fun book(
        @Path("market_id") marketId: String,
        @Query("depth") depth: Int,
        @Query("include") include: String?
    ): Response<ResponseBody>

    /**
     * A null marketId leaves market_id out of the query string.
     */
    @GET("api/v1/exchange/account")
    suspend fun getAccount(
        @Query("market_id") marketId: String?
    ): Response<ExchangeAccountResponse>

    @POST("api/v1/exchange/orders/preview")
    suspend fun previewOrder(
        @Header("X-Integrity-Token") integrityToken: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body request: ExchangeOrderPreviewRequest
    ): Response<ExchangeOrderPreviewResponse>

    @POST("api/v1/exchange/orders")
    suspend fun placeOrder(
        @Header("X-Integrity-Token") integrityToken: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body request: ExchangeOrderPlaceRequest
    ): Response<ExchangeOrderPlaceResponse>

    @GET("api/v1/exchange/intents/{client_intent_id}")
    suspend fun lookupIntent(
        @Path("client_intent_id") clientIntentId: String
    ): Response<ExchangeIntentResponse>

    /**
     * By default this sends limit=50 and omits market_id and cursor, since Retrofit drops null
     * query values.
     */
    @GET("api/v1/exchange/orders")
    suspend fun listOrders(
        @Query("scope") scope: String,
        @Query("market_id") marketId: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("cursor") cursor: String? = null
    ): Response<ExchangeOrdersPageResponse>

    @GET("api/v1/exchange/orders/{order_id}")
    suspend fun getOrder(
        @Path("order_id") orderId: String
    ): Response<ExchangeOrderResponse>

    /**
     * The order id goes in the path and the cancel request in the body, along with the same two
     * headers that placement sends.
     */
    @POST("api/v1/exchange/orders/{order_id}/cancel")
    suspend fun cancelOrder(
        @Path("order_id") orderId: String,
        @Header("X-Integrity-Token") integrityToken: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body request: ExchangeOrderCancelRequest
    ): Response<ExchangeOrderCancelResponse>
}
