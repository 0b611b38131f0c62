/*
 * Retrofit suspend endpoints for the provider side under api/v1/provider. They cover balance,
 * withdrawals and withdrawal preview; marketplace servers, earnings and settings; stats and ad
 * assignments with impression reporting; mining stats; credential qualification; and device
 * ranking. Every method returns a Retrofit Response, so callers must check the status code. Only
 * createWithdrawal sends a header, an integrity token the caller supplies with each request. Calls
 * scoped to one device pass node_id as a query parameter: impression reports and credential
 * status.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.campaign.ProviderAdsResponse
import com.raldenor.core.network.model.campaign.ReportImpressionsRequest
import com.raldenor.core.network.model.marketplace.AssignmentsResponse
import com.raldenor.core.network.model.marketplace.ProviderActiveServersListResponse
import com.raldenor.core.network.model.marketplace.ProviderEarningsResponse
import com.raldenor.core.network.model.marketplace.ProviderSettingsResponse
import com.raldenor.core.network.model.marketplace.ProviderStatsResponse
import com.raldenor.core.network.model.marketplace.UpdateProviderSettingsRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Эндпоинты для провайдера.
 */
interface ProviderApi {

    /** Текущий баланс. */
    @GET("api/v1/provider/balance")
    suspend fun getBalance(): Response<ProviderBalanceResponse>

    /** Список выводов (paginated). */
    @GET("api/v1/provider/withdrawals")
    suspend fun getHistory(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<ProviderWithdrawalsResponse>

    /** Заказать вывод. Требует integrity token в header. */
    @POST("api/v1/provider/withdrawals")
    suspend fun createWithdrawal(
        @Header("X-Integrity-Token") integrityToken: String,
        @Body request: ProviderWithdrawRequest,
    ): Response<ProviderWithdrawalDto>

    // ── Marketplace ──────────────────────────────────────────────

    @GET("api/v1/provider/active-servers")
    suspend fun getActiveServers(): Response<ProviderActiveServersListResponse>

    /**
     * Takes no parameters, so the server alone decides which earnings are included.
     */
    @GET("api/v1/provider/earnings")
    suspend fun getEarnings(): Response<ProviderEarningsResponse>

    /**
     * Returns the same type as updateSettings, so a read and a saved update can be handled the
     * same way.
     */
    @GET("api/v1/provider/settings")
    suspend fun getSettings(): Response<ProviderSettingsResponse>

    /**
     * PUT sends the whole UpdateProviderSettingsRequest body and expects the resulting settings
     * back.
     */
    @PUT("api/v1/provider/settings")
    suspend fun updateSettings(@Body request: UpdateProviderSettingsRequest): Response<ProviderSettingsResponse>

    // ── Hybrid Marketplace ────────────────────────

    @GET("api/v1/provider/stats")
    suspend fun getStats(): Response<ProviderStatsResponse>

    /**
     * Lists the provider's ad assignments; reportAdImpressions takes an assignment id in its path.
     */
    @GET("api/v1/provider/assignments")
    suspend fun getAssignments(): Response<AssignmentsResponse>

    /**
     * Both the assignment id in the path and node_id in the query are required. Response<Unit>
     * discards any body, so only the status code tells whether the report was accepted.
     */
    @POST("api/v1/provider/ads/{assignmentId}/report")
    suspend fun reportAdImpressions(
        @Path("assignmentId") assignmentId: String,
        @Query("node_id") nodeId: String,
        @Body request: ReportImpressionsRequest,
    ): Response<Unit>

    /**
     * Returns per-node, per-type and per-day daily_trend earnings lists in one response.
     */
    @GET("api/v1/provider/mining-stats")
    suspend fun getMiningStats(): Response<ProviderMiningStatsResponse>

    /**
     * Fetches the provider's ads in one call, with no paging parameters.
     */
    @GET("api/v1/provider/ads")
    suspend fun getProviderAds(): Response<ProviderAdsResponse>

    // ── Provider Credentials ────────────────────────────────────
    @POST("api/v1/provider/credentials/initiate")
    suspend fun initiateQualification(
        @Body request: InitiateQualificationRequest,
    ): Response<ProviderCredentialStatusResponse>

    /**
     * Returns the same type as initiateQualification, so starting and polling qualification feed
     * one code path.
     */
    @GET("api/v1/provider/credentials/status")
    suspend fun getCredentialStatus(
        @Query("node_id") nodeId: String,
    ): Response<ProviderCredentialStatusResponse>

    // ── Device Leaderboard ─────────────────────────────────────────────
    @GET("api/v1/provider/devices/ranking")
    suspend fun getDeviceRanking(
        @Query("period") period: String = "7d",
    ): Response<DeviceRankingResponse>

    // ── Withdrawal Preview ──────────────────
    @POST("api/v1/provider/withdrawals/preview")
    suspend fun previewWithdrawal(
        @Body request: ProviderWithdrawPreviewRequest,
    ): Response<ProviderWithdrawPreviewResponse>
}
