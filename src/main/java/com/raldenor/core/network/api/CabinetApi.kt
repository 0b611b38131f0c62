/*
 * Maps the advertiser cabinet's HTTP endpoints onto suspending Retrofit methods for campaigns,
 * billing, crypto top-ups, analytics, creatives, reviews, servers, API keys, code deploy and the
 * investor pool. Every method returns a Retrofit Response, so a non-2xx reply arrives as a value
 * with an error body rather than a thrown exception, and callers must check isSuccessful before
 * reading the body. Path templates such as {id} are filled from the matching @Path argument, which
 * Retrofit URL-encodes. No state is kept here, and any ordering between calls is left to callers
 * and the server.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.campaign.CampaignEventsResponse
import com.raldenor.core.network.model.campaign.CampaignResponse
import com.raldenor.core.network.model.campaign.CampaignStatsResponse
import com.raldenor.core.network.model.campaign.CreateCampaignApiRequest
import com.raldenor.core.network.model.campaign.CreativeUploadResponse
import com.raldenor.core.network.model.campaign.PaginatedCampaignsResponse
import com.raldenor.core.network.model.campaign.UpdateCampaignApiRequest
import com.raldenor.core.network.model.marketplace.AdvertiserAnalyticsResponse
import com.raldenor.core.network.model.marketplace.BillingInfoResponse
import com.raldenor.core.network.model.marketplace.CabinetApiKeyResponse
import com.raldenor.core.network.model.marketplace.CreateApiKeyRequest
import com.raldenor.core.network.model.marketplace.CreateApiKeyResponse
import com.raldenor.core.network.model.marketplace.CreateReviewRequest
import com.raldenor.core.network.model.marketplace.CryptoTopupClaimRequest
import com.raldenor.core.network.model.marketplace.CryptoTopupConfigResponse
import com.raldenor.core.network.model.marketplace.CryptoTopupIntentRequest
import com.raldenor.core.network.model.marketplace.CryptoTopupIntentResponse
import com.raldenor.core.network.model.marketplace.CryptoTopupStatusResponse
import com.raldenor.core.network.model.marketplace.DeployCodeRequest
import com.raldenor.core.network.model.marketplace.DeployCodeResponse
import com.raldenor.core.network.model.marketplace.InvestorPoolStatsResponse
import com.raldenor.core.network.model.marketplace.RecordInvestorInvestmentRequest
import com.raldenor.core.network.model.marketplace.ReviewResponse
import com.raldenor.core.network.model.marketplace.ServerHealthResponse
import com.raldenor.core.network.model.marketplace.ServerInstanceResponse
import com.raldenor.core.network.model.marketplace.ServerLogsResponse
import com.raldenor.core.network.model.marketplace.ServerMetricsResponse
import com.raldenor.core.network.model.marketplace.TopUpRequest
import com.raldenor.core.network.model.marketplace.TransactionResponse
import com.raldenor.core.network.model.marketplace.TransactionsResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the RaldeNor Advertiser cabinet.
 */
interface CabinetApi {

    // ==================== Campaigns ====================

    @POST("api/v1/cabinet/campaigns")
    suspend fun createCampaign(
        @Body request: CreateCampaignApiRequest,
    ): Response<CampaignResponse>

    /**
     * Lists one page of campaigns; Retrofit leaves a null status out of the query string, so no
     * status filter is sent. Paging is offset-based: limit 20 with offset 40 asks for items 41 to
     * 60, and the defaults fetch the first 20.
     */
    @GET("api/v1/cabinet/campaigns")
    suspend fun getCampaigns(
        @Query("status") status: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<PaginatedCampaignsResponse>

    /**
     * Fetches one campaign by id; the same CampaignResponse shape comes back from update and from
     * each lifecycle action below.
     */
    @GET("api/v1/cabinet/campaigns/{id}")
    suspend fun getCampaign(
        @Path("id") id: String,
    ): Response<CampaignResponse>

    /**
     * Sends the id in the path and the changed fields in the JSON body as
     * UpdateCampaignApiRequest, and parses the reply as a CampaignResponse.
     */
    @PUT("api/v1/cabinet/campaigns/{id}")
    suspend fun updateCampaign(
        @Path("id") id: String,
        @Body request: UpdateCampaignApiRequest,
    ): Response<CampaignResponse>

    /**
     * Pay, pause, resume and cancel are body-less POSTs on the campaign path; each returns a
     * CampaignResponse, so callers can use the reply in place of another getCampaign call.
     */
    @POST("api/v1/cabinet/campaigns/{id}/pay")
    suspend fun payCampaign(
        @Path("id") id: String,
    ): Response<CampaignResponse>

    @POST("api/v1/cabinet/campaigns/{id}/pause")
    suspend fun pauseCampaign(
        @Path("id") id: String,
    ): Response<CampaignResponse>

    @POST("api/v1/cabinet/campaigns/{id}/resume")
    suspend fun resumeCampaign(
        @Path("id") id: String,
    ): Response<CampaignResponse>

    @POST("api/v1/cabinet/campaigns/{id}/cancel")
    suspend fun cancelCampaign(
        @Path("id") id: String,
    ): Response<CampaignResponse>

    /**
     * Stats and events are separate reads keyed by the same campaign id, and each returns its own
     * response type.
     */
    @GET("api/v1/cabinet/campaigns/{id}/stats")
    suspend fun getCampaignStats(
        @Path("id") id: String,
    ): Response<CampaignStatsResponse>

    @GET("api/v1/cabinet/campaigns/{id}/events")
    suspend fun getCampaignEvents(
        @Path("id") id: String,
    ): Response<CampaignEventsResponse>

    // ==================== Billing ====================

    @GET("api/v1/cabinet/billing/balance")
    suspend fun getBillingInfo(): Response<BillingInfoResponse>

    /**
     * Top-up replies with a single TransactionResponse, the same type recordInvestorInvestment
     * returns.
     */
    @POST("api/v1/cabinet/billing/topup")
    suspend fun topUpBalance(
        @Body request: TopUpRequest,
    ): Response<TransactionResponse>

    /**
     * Uses offset paging like getCampaigns: limit 20 with offset 20 requests the second page of 20
     * transactions.
     */
    @GET("api/v1/cabinet/billing/transactions")
    suspend fun getTransactions(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<TransactionsResponse>

    /**
     * Crypto top-up is spread over four calls: reading the config, creating an intent, reading its
     * status by id, and claiming. The status and claim calls both yield CryptoTopupStatusResponse.
     */
    @GET("api/v1/cabinet/billing/crypto-topup/config")
    suspend fun getCryptoTopupConfig(): Response<CryptoTopupConfigResponse>

    @POST("api/v1/cabinet/billing/crypto-topup/intent")
    suspend fun createCryptoTopupIntent(
        @Body request: CryptoTopupIntentRequest,
    ): Response<CryptoTopupIntentResponse>

    /**
     * The Kotlin parameter is intentId, but it fills the {id} segment under the plural intents
     * path, e.g. "x1" requests api/v1/cabinet/billing/crypto-topup/intents/x1.
     */
    @GET("api/v1/cabinet/billing/crypto-topup/intents/{id}")
    suspend fun getCryptoTopupStatus(
        @Path("id") intentId: String,
    ): Response<CryptoTopupStatusResponse>

    @POST("api/v1/cabinet/billing/crypto-topup/claim")
    suspend fun claimCryptoTopup(
        @Body request: CryptoTopupClaimRequest,
    ): Response<CryptoTopupStatusResponse>

    // ==================== Analytics ====================

    @GET("api/v1/cabinet/advertiser/analytics")
    suspend fun getAdvertiserAnalytics(): Response<AdvertiserAnalyticsResponse>

    // ==================== Creatives ====================

    @Multipart
    @POST("api/v1/cabinet/campaigns/upload-creative")
    suspend fun uploadCampaignCreative(
        @Part creative: MultipartBody.Part,
    ): Response<CreativeUploadResponse>

    // ==================== Reviews ====================

    @POST("api/v1/cabinet/reviews")
    suspend fun createReview(
        @Body request: CreateReviewRequest,
    ): Response<ReviewResponse>

    /**
     * Returns reviews as a plain list with no paging parameters, unlike campaigns and
     * transactions.
     */
    @GET("api/v1/cabinet/reviews")
    suspend fun getMyReviews(): Response<List<ReviewResponse>>

    // ==================== Server Instances ====================

    @GET("api/v1/cabinet/servers")
    suspend fun getMyServers(): Response<List<ServerInstanceResponse>>

    /**
     * Server details, health, metrics and logs are all reads keyed by the same server id.
     */
    @GET("api/v1/cabinet/servers/{id}")
    suspend fun getServerDetails(
        @Path("id") id: String,
    ): Response<ServerInstanceResponse>

    @GET("api/v1/cabinet/servers/{id}/health")
    suspend fun getServerHealth(
        @Path("id") id: String,
    ): Response<ServerHealthResponse>

    @GET("api/v1/cabinet/servers/{id}/metrics")
    suspend fun getServerMetrics(
        @Path("id") id: String,
    ): Response<ServerMetricsResponse>

    /**
     * Log size is capped through the limit query parameter, which defaults to 100 entries when the
     * caller passes nothing.
     */
    @GET("api/v1/cabinet/servers/{id}/logs")
    suspend fun getServerLogs(
        @Path("id") id: String,
        @Query("limit") limit: Int = 100,
    ): Response<ServerLogsResponse>

    /**
     * Start, stop and restart are body-less POSTs that each return the server as a
     * ServerInstanceResponse.
     */
    @POST("api/v1/cabinet/servers/{id}/start")
    suspend fun startServer(
        @Path("id") id: String,
    ): Response<ServerInstanceResponse>

    @POST("api/v1/cabinet/servers/{id}/stop")
    suspend fun stopServer(
        @Path("id") id: String,
    ): Response<ServerInstanceResponse>

    @POST("api/v1/cabinet/servers/{id}/restart")
    suspend fun restartServer(
        @Path("id") id: String,
    ): Response<ServerInstanceResponse>

    // ==================== API Keys ====================

    @POST("api/v1/cabinet/api-keys")
    suspend fun createApiKey(
        @Body request: CreateApiKeyRequest,
    ): Response<CreateApiKeyResponse>

    /**
     * Listing keys uses CabinetApiKeyResponse, a different type from the CreateApiKeyResponse
     * returned on creation.
     */
    @GET("api/v1/cabinet/api-keys")
    suspend fun getApiKeys(): Response<List<CabinetApiKeyResponse>>

    /**
     * Deletion yields Response<Unit>, so success is read from the status code, with no body data
     * to inspect.
     */
    @DELETE("api/v1/cabinet/api-keys/{key_id}")
    suspend fun deleteApiKey(
        @Path("key_id") keyId: String,
    ): Response<Unit>

    // ==================== Code Deploy ====================

    @POST("api/v1/cabinet/servers/{id}/deploy")
    suspend fun deployCode(
        @Path("id") id: String,
        @Body request: DeployCodeRequest,
    ): Response<DeployCodeResponse>

    // ==================== Investor Pool ====================

    @GET("api/v1/cabinet/investor/pool")
    suspend fun getInvestorPoolStats(): Response<InvestorPoolStatsResponse>

    /**
     * Records an investment and replies with a TransactionResponse, like topUpBalance.
     */
    @POST("api/v1/cabinet/investor/investments")
    suspend fun recordInvestorInvestment(
        @Body request: RecordInvestorInvestmentRequest,
    ): Response<TransactionResponse>
}
