/*
 * Declares the Retrofit swap endpoints, which quote a conversion, run it, and page through past
 * swaps.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SwapApi {

    /**
     * The amount goes as a string query value, not a number.
     */
    @GET("api/v1/wallet/swap/quote")
    suspend fun getQuote(
        @Query("direction") direction: String,
        @Query("amount") amount: String,
    ): Response<SwapQuoteResponse>

    @POST("api/v1/wallet/swap")
    suspend fun executeSwap(
        @Body request: SwapExecuteRequest,
    ): Response<SwapExecuteResponse>

    /**
     * The defaults fetch the first 20 entries, and the next pages use offset 20, then 40.
     */
    @GET("api/v1/wallet/swap/history")
    suspend fun getHistory(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<SwapHistoryResponse>
}
