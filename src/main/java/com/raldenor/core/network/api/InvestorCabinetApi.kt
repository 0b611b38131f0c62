/*
 * Declares the investor cabinet's HTTP endpoints for Retrofit: dashboard and token balances,
 * conversions, withdrawals, reinvest settings, analytics and exports, position purchase and
 * renewal, top-ups, a listing market, premium entitlements and wallet changes. Every method is a
 * suspend function returning a Retrofit Response, so a non-2xx status arrives as an unsuccessful
 * Response the caller must check with isSuccessful, while connection failures are still thrown. No
 * state is kept between calls; each is an independent request. Defaults on query parameters let
 * callers leave out paging, period or day arguments.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.request.investor.BuyListingRequest
import com.raldenor.core.network.model.request.investor.BuyPositionPreviewRequest
import com.raldenor.core.network.model.request.investor.BuyPositionRequest
import com.raldenor.core.network.model.request.investor.ClaimTopupRequest
import com.raldenor.core.network.model.request.investor.ConvertRequest
import com.raldenor.core.network.model.request.investor.CreateListingRequest
import com.raldenor.core.network.model.request.investor.ReinvestSettingsRequest
import com.raldenor.core.network.model.request.investor.UpgradePositionRequest
import com.raldenor.core.network.model.request.investor.WalletChangeRequest
import com.raldenor.core.network.model.request.investor.WithdrawPreviewRequest
import com.raldenor.core.network.model.request.investor.WithdrawRequest
import com.raldenor.core.network.model.response.investor.BuyPositionPreviewResponse
import com.raldenor.core.network.model.response.investor.BuyPositionResponse
import com.raldenor.core.network.model.response.investor.ClaimTopupResponse
import com.raldenor.core.network.model.response.investor.ConversionHistoryDto
import com.raldenor.core.network.model.response.investor.ConvertPreviewResponse
import com.raldenor.core.network.model.response.investor.ConvertResponse
import com.raldenor.core.network.model.response.investor.DailyEarningDto
import com.raldenor.core.network.model.response.investor.InvestorDashboardResponse
import com.raldenor.core.network.model.response.investor.InvestorEarningsChartResponse
import com.raldenor.core.network.model.response.investor.InvestorNativeTokensResponse
import com.raldenor.core.network.model.response.investor.InvestorPositionDto
import com.raldenor.core.network.model.response.investor.InvestorPricingResponse
import com.raldenor.core.network.model.response.investor.InvestorROIResponse
import com.raldenor.core.network.model.response.investor.InvestorSourceBreakdownResponse
import com.raldenor.core.network.model.response.investor.InvestorTopupConfigResponse
import com.raldenor.core.network.model.response.investor.InvestorWithdrawalHistoryResponse
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.core.network.model.response.investor.MarketPriceHintResponse
import com.raldenor.core.network.model.response.investor.NativeTokenClaimResultDto
import com.raldenor.core.network.model.response.investor.PremiumBuyRequest
import com.raldenor.core.network.model.response.investor.PremiumBuyResponse
import com.raldenor.core.network.model.response.investor.PremiumEntitlementsResponse
import com.raldenor.core.network.model.response.investor.ReinvestSettingsResponse
import com.raldenor.core.network.model.response.investor.RenewPositionRequest
import com.raldenor.core.network.model.response.investor.WalletStatusResponse
import com.raldenor.core.network.model.response.investor.WithdrawConfigDto
import com.raldenor.core.network.model.response.investor.WithdrawPreviewDto

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Retrofit builds the implementation at runtime from these annotations; the paths have no leading
 * slash, so they are appended to the base URL's path rather than replacing it.
 */
interface InvestorCabinetApi {

    @GET("api/v1/investor/dashboard")
    suspend fun getDashboard(): Response<InvestorDashboardResponse>

    @GET("api/v1/investor/native-tokens")
    suspend fun getNativeTokenBalances(): Response<InvestorNativeTokensResponse>

    /**
     * The blockchainId is URL-encoded into the path, so an identifier containing a slash stays a
     * single path segment.
     */
    @POST("api/v1/investor/native-tokens/{blockchainId}/claim")
    suspend fun claimNativeTokenRewards(
        @Path("blockchainId") blockchainId: String,
    ): Response<NativeTokenClaimResultDto>

    @POST("api/v1/investor/convert")
    suspend fun convert(@Body request: ConvertRequest): Response<ConvertResponse>

    /**
     * Takes the same ConvertRequest type as convert, so one request object can be previewed and
     * then submitted unchanged.
     */
    @POST("api/v1/investor/convert/preview")
    suspend fun previewConvert(@Body request: ConvertRequest): Response<ConvertPreviewResponse>

    /**
     * Paging goes out as query parameters; called with no arguments this sends limit=20&offset=0.
     */
    @GET("api/v1/investor/conversions")
    suspend fun getConversionHistory(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<List<ConversionHistoryDto>>

    /**
     * When integrityToken is null Retrofit leaves the header out entirely instead of sending an
     * empty value. Because the defaulted header comes before the body, a caller omitting the token
     * must pass request by name. The Unit result means success is known only from the status code.
     */
    @POST("api/v1/investor/withdraw")
    suspend fun withdraw(
        @Header("X-Integrity-Token") integrityToken: String? = null,
        @Body request: WithdrawRequest,
    ): Response<Unit>

    @POST("api/v1/investor/withdraw/preview")
    suspend fun previewWithdrawal(@Body request: WithdrawPreviewRequest): Response<WithdrawPreviewDto>

    @GET("api/v1/investor/withdraw/config")
    suspend fun getWithdrawConfig(): Response<WithdrawConfigDto>

    @GET("api/v1/investor/withdrawals")
    suspend fun getWithdrawalHistory(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<InvestorWithdrawalHistoryResponse>

    @GET("api/v1/investor/reinvest-settings")
    suspend fun getReinvestSettings(): Response<ReinvestSettingsResponse>

    /**
     * Returns the same ReinvestSettingsResponse type that getReinvestSettings reads, so the result
     * can replace locally held settings without another fetch.
     */
    @PUT("api/v1/investor/reinvest-settings")
    suspend fun updateReinvestSettings(
        @Body request: ReinvestSettingsRequest,
    ): Response<ReinvestSettingsResponse>

    /**
     * The period is a free-form string sent as given; omitting it sends period=30d.
     */
    @GET("api/v1/investor/analytics/earnings-chart")
    suspend fun getEarningsChart(
        @Query("period") period: String = "30d",
    ): Response<InvestorEarningsChartResponse>

    @GET("api/v1/investor/analytics/source-breakdown")
    suspend fun getSourceBreakdown(): Response<InvestorSourceBreakdownResponse>

    @GET("api/v1/investor/analytics/roi")
    suspend fun getROI(): Response<InvestorROIResponse>

    /**
     * Streaming stops Retrofit from buffering the whole report in memory, so the caller reads the
     * raw ResponseBody itself and must close it. A null sourceId drops the source_id parameter
     * from the query.
     */
    @GET("api/v1/investor/export")
    @Streaming
    suspend fun exportEarningsReport(
        @Query("period") period: String,
        @Query("source_id") sourceId: Int? = null,
    ): Response<ResponseBody>

    @GET("api/v1/investor/earnings/history")
    suspend fun getEarningsHistory(
        @Query("days") days: Int = 30,
    ): Response<List<DailyEarningDto>>

    /**
     * Same list shape as getEarningsHistory, narrowed to one source; sourceId is required here,
     * unlike exportEarningsReport where null omits it.
     */
    @GET("api/v1/investor/earnings/source-history")
    suspend fun getSourceEarningsHistory(
        @Query("source_id") sourceId: Int,
        @Query("days") days: Int = 30,
    ): Response<List<DailyEarningDto>>

    @GET("api/v1/investor/pricing")
    suspend fun getPricing(): Response<InvestorPricingResponse>

    /**
     * Preview and purchase use separate request types, BuyPositionPreviewRequest and
     * BuyPositionRequest, so a preview object cannot be passed to buyPosition directly.
     */
    @POST("api/v1/investor/buy/preview")
    suspend fun previewBuyPosition(@Body request: BuyPositionPreviewRequest): Response<BuyPositionPreviewResponse>

    @POST("api/v1/investor/buy")
    suspend fun buyPosition(@Body request: BuyPositionRequest): Response<BuyPositionResponse>

    @POST("api/v1/investor/upgrade")
    suspend fun upgradePosition(@Body request: UpgradePositionRequest): Response<Unit>

    @GET("api/v1/investor/topup/config")
    suspend fun getTopupConfig(): Response<InvestorTopupConfigResponse>

    @POST("api/v1/investor/topup/claim")
    suspend fun claimTopup(@Body request: ClaimTopupRequest): Response<ClaimTopupResponse>

    @POST("api/v1/investor/positions/renew")
    suspend fun renewPosition(@Body request: RenewPositionRequest): Response<InvestorPositionDto>

    /**
     * getMarketListings, getMyMarketListings and getMyPurchases all decode into the same
     * MarketListingResponse list type and differ only in path.
     */
    @GET("api/v1/investor/market")
    suspend fun getMarketListings(): Response<List<MarketListingResponse>>

    @GET("api/v1/investor/market/mine")
    suspend fun getMyMarketListings(): Response<List<MarketListingResponse>>

    @GET("api/v1/investor/market/purchases")
    suspend fun getMyPurchases(): Response<List<MarketListingResponse>>

    /**
     * positionId travels as a query parameter, whereas listing ids in the calls below go into the
     * path.
     */
    @GET("api/v1/investor/market/price-hint")
    suspend fun getMarketPriceHint(
        @Query("position_id") positionId: String,
    ): Response<MarketPriceHintResponse>

    @POST("api/v1/investor/market/list")
    suspend fun createListing(@Body request: CreateListingRequest): Response<MarketListingResponse>

    /**
     * The listing id is URL-encoded into the path; the call sends no body and returns nothing
     * beyond its status.
     */
    @DELETE("api/v1/investor/market/{id}")
    suspend fun cancelListing(@Path("id") id: String): Response<Unit>

    @POST("api/v1/investor/market/{id}/buy")
    suspend fun buyListing(@Path("id") id: String, @Body request: BuyListingRequest): Response<Unit>

    @GET("api/v1/investor/premium")
    suspend fun getPremiumEntitlements(): Response<PremiumEntitlementsResponse>

    /**
     * The path placeholder is id while the Kotlin parameter is entitlementId; Retrofit matches on
     * the annotation value, so renaming the parameter does not change the URL.
     */
    @POST("api/v1/investor/premium/{id}/buy")
    suspend fun buyPremiumPnode(
        @Path("id") entitlementId: String,
        @Body request: PremiumBuyRequest,
    ): Response<PremiumBuyResponse>

    @GET("api/v1/investor/wallet/status")
    suspend fun getWalletStatus(): Response<WalletStatusResponse>

    /**
     * Returns no content, and cancelWalletChange below sends no body at all, so both report their
     * outcome through the status code only.
     */
    @POST("api/v1/investor/wallet/change")
    suspend fun requestWalletChange(@Body request: WalletChangeRequest): Response<Unit>

    @POST("api/v1/investor/wallet/cancel")
    suspend fun cancelWalletChange(): Response<Unit>
}
