/*
 * Retrofit routes for the market list and one market's depth; both return raw streamed bodies,
 * which the caller parses.
 */
package com.raldenor.core.network.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Streaming

interface ReadOnlyExchangeApi {
    @Streaming
    @GET("api/v1/exchange/markets")
    suspend fun markets(): Response<ResponseBody>

    @Streaming
    @GET("api/v1/exchange/markets/{marketId}/depth")
    suspend fun depth(@Path("marketId") marketId: String): Response<ResponseBody>
}
