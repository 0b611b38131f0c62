/*
 * Retrofit suspend endpoints for swap quotes and execution, arbitrage feeds and claims, and
 * liquidity pairs, positions, adds, removes and fee claims. Each call returns Response<T>, so an
 * HTTP error status comes back as a value for the caller to check rather than as an exception.
 * Every non-preview POST needs an X-Integrity-Token header. The GETs and preview POSTs send none.
 */
package com.raldenor.core.network.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface AmmApi {
    /**
     * The path has no leading slash, so Retrofit resolves it under the base URL's path. The four
     * optional parameters default to null, and Retrofit then leaves them out of the query string.
     */
    @GET("api/v1/wallet/swap/v2/quote")
    suspend fun getSwapV2Quote(
        @Query("from_asset_code") fromAssetCode: String,
        @Query("from_chain") fromChain: String,
        @Query("to_asset_code") toAssetCode: String,
        @Query("to_chain") toChain: String,
        @Query("amount") amount: String,
        @Query("execution_mode") executionMode: String? = null,
        @Query("condition_type") conditionType: String? = null,
        @Query("limit_price") limitPrice: String? = null,
        @Query("stop_price") stopPrice: String? = null
    ): Response<AmmSwapQuoteResponse>

    @GET("api/v1/wallet/arbitrage/opportunity")
    suspend fun getGlobalArbitrageOpportunity(): Response<ArbitrageOpportunityFeedResponse>

    @GET("api/v1/wallet/arbitrage/opportunity/overlay")
    suspend fun getUserArbitrageOpportunityOverlay(): Response<ArbitrageOpportunityOverlayResponse>

    /**
     * Takes the same pair and amount parameters as the swap quote, without the execution options.
     */
    @GET("api/v1/wallet/micro-arbitrage/opportunity")
    suspend fun getMicroArbitrageOpportunity(
        @Query("from_asset_code") fromAssetCode: String,
        @Query("from_chain") fromChain: String,
        @Query("to_asset_code") toAssetCode: String,
        @Query("to_chain") toChain: String,
        @Query("amount") amount: String
    ): Response<MicroArbitrageOpportunityResponse>

    /**
     * The integrity token is a required header argument sent alongside the body.
     */
    @POST("api/v1/wallet/arbitrage/claims")
    suspend fun claimArbitrage(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: ArbitrageClaimRequest
    ): Response<ArbitrageClaimResponse>

    @POST("api/v1/wallet/micro-arbitrage/claim")
    suspend fun claimMicroArbitrage(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: MicroArbitrageClaimRequest
    ): Response<MicroArbitrageClaimResponse>

    @GET("api/v1/wallet/amm/liquidity/pairs")
    suspend fun getPairs(): Response<AmmPairsResponse>

    @GET("api/v1/wallet/amm/liquidity/positions")
    suspend fun getPositions(): Response<AmmPositionsResponse>

    /**
     * Preview and commit share AmmAddLiquidityRequest and AmmOperationResponse, so one request
     * object can go to both. Only the commit adds the integrity header.
     */
    @POST("api/v1/wallet/amm/liquidity/add/preview")
    suspend fun previewAddLiquidity(
        @Body request: AmmAddLiquidityRequest
    ): Response<AmmOperationResponse>

    @POST("api/v1/wallet/amm/liquidity/add")
    suspend fun addLiquidity(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: AmmAddLiquidityRequest
    ): Response<AmmOperationResponse>

    /**
     * Follows the same preview and commit pairing as adding liquidity, using
     * AmmRemoveLiquidityRequest.
     */
    @POST("api/v1/wallet/amm/liquidity/remove/preview")
    suspend fun previewRemoveLiquidity(
        @Body request: AmmRemoveLiquidityRequest
    ): Response<AmmOperationResponse>

    @POST("api/v1/wallet/amm/liquidity/remove")
    suspend fun removeLiquidity(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: AmmRemoveLiquidityRequest
    ): Response<AmmOperationResponse>

    @POST("api/v1/wallet/amm/liquidity/claim-fees/preview")
    suspend fun previewClaimFees(
        @Body request: AmmClaimFeesRequest
    ): Response<AmmOperationResponse>

    @POST("api/v1/wallet/amm/liquidity/claim-fees")
    suspend fun claimFees(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: AmmClaimFeesRequest
    ): Response<AmmOperationResponse>

    /**
     * Swap execution returns AmmOperationResponse like the liquidity operations, not the quote
     * response type.
     */
    @POST("api/v1/wallet/swap/v2")
    suspend fun executeSwapV2(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: AmmSwapV2Request
    ): Response<AmmOperationResponse>
}
