/*
 * Declares one suspending Retrofit GET that returns the token price as a raw Response.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET

interface TokenPriceApi {

    /**
     * GET /api/v1/token/price
     */
    @GET("api/v1/token/price")
    suspend fun getTokenPrice(): Response<TokenPriceDto>
}
