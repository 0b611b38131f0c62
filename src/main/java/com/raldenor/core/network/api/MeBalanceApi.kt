/*
 * Retrofit call for api/v1/me/balance, returning a MeBalanceDto.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.GET

interface MeBalanceApi {
    @GET("api/v1/me/balance")
    suspend fun getMeBalance(): Response<MeBalanceDto>
}
