package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Transfer API endpoints — fee preview and in-chat transfers.
 *
 * Base path: /api/v1/transfers
 */
interface TransferApi {

    /**
     * GET /api/v1/transfers/fee-preview — Preview transfer fee before sending
     *
     * @param assetTicker Asset ticker
     * @param amountRaw Raw amount
     */
    @GET("api/v1/transfers/fee-preview")
    suspend fun getFeePreview(
        @Query("asset_ticker") assetTicker: String,
        @Query("amount_raw") amountRaw: Long
    ): Response<FeePreviewResponse>

    /**
     * POST /api/v1/transfers/send-in-chat — Send tokens in a chat
     */
    @POST("api/v1/transfers/send-in-chat")
    suspend fun sendInChat(@Body request: SendInChatRequest): Response<SendInChatResponse>
}
