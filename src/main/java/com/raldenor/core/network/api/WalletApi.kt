/*
 * Declares the wallet's Retrofit calls: balances, a fee preview, sending a transfer, and reading
 * history, limits, recent recipients and single transfers. Each call returns a Response, so
 * callers check isSuccessful before reading the body.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Wallet Retrofit API interface.
 * All wallet-related network endpoints.
 */
interface WalletApi {

    @GET("api/v1/balances")
    suspend fun getBalances(): Response<BalancesResponse>

    /**
     * The amount travels as a string, so its decimal text reaches the server exactly as passed,
     * with no floating-point rounding.
     */
    @GET("api/v1/wallet/transfer/fee-preview")
    suspend fun transferFeePreview(
        @Query("asset") asset: String,
        @Query("amount") amount: String,
    ): Response<TransferFeePreviewResponse>

    @POST("api/v1/transfers")
    suspend fun transferFunds(@Body request: TransferRequest): Response<TransferResponse>

    /**
     * History pages by offset, so with a limit of 20 the third page uses offset 40. Asset and
     * direction default to the literal "all".
     */
    @GET("api/v1/transfers/history")
    suspend fun getTransferHistory(
        @Query("asset") asset: String = "all",
        @Query("direction") direction: String = "all",
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<TransferHistoryResponseDto>

    @GET("api/v1/transfers/limits")
    suspend fun getTransferLimits(): Response<TransferLimitsResponse>

    /**
     * Returns a bare JSON array rather than an envelope object.
     */
    @GET("api/v1/transfers/recent-recipients")
    suspend fun getRecentRecipients(): Response<List<RecentRecipientResponse>>

    /** Looks up a single transfer by id. */
    @GET("api/v1/transfers/{id}")
    suspend fun getTransferById(@Path("id") id: Long): Response<TransferDetailResponse>
}
