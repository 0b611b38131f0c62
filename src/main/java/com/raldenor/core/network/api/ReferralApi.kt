/*
 * Declares the Retrofit contract for the referral program and the referral marketplace, with one
 * suspend function per HTTP endpoint. Retrofit builds the implementation at runtime from the
 * annotations and fills query, path, header and body values from the arguments. Each call returns
 * a Response wrapper, so a non-2xx status comes back as a value the caller must check with
 * isSuccessful, while transport failures still throw. Listing endpoints page either by
 * limit/offset pairs or by a cursor string, and Kotlin fills in default arguments before Retrofit
 * sees the call.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.referral.ActivePromoDto
import com.raldenor.core.network.model.referral.AutoOverbidResponse
import com.raldenor.core.network.model.referral.ChallengesResponse
import com.raldenor.core.network.model.referral.ClaimRewardResponseDto
import com.raldenor.core.network.model.referral.CreateAuctionRequest
import com.raldenor.core.network.model.referral.CreateTeamRequest
import com.raldenor.core.network.model.referral.LeaderboardResponse
import com.raldenor.core.network.model.referral.LevelStatsResponse
import com.raldenor.core.network.model.referral.MatchInstallRequest
import com.raldenor.core.network.model.referral.MatchInstallResponse
import com.raldenor.core.network.model.referral.MemGuardLicensePaymentPageResponse
import com.raldenor.core.network.model.referral.MemGuardLicenseQuoteRequest
import com.raldenor.core.network.model.referral.MemGuardLicenseQuoteResponse
import com.raldenor.core.network.model.referral.MemGuardLicenseReceiptResponse
import com.raldenor.core.network.model.referral.MemGuardLicenseSnapshotResponse
import com.raldenor.core.network.model.referral.MyAuctionsResponse
import com.raldenor.core.network.model.referral.MyBidsResponse
import com.raldenor.core.network.model.referral.PlaceBidRequest
import com.raldenor.core.network.model.referral.PlaceDeferredBidsRequest
import com.raldenor.core.network.model.referral.RanksResponse
import com.raldenor.core.network.model.referral.ReferralAttributionResponse
import com.raldenor.core.network.model.referral.ReferralAuctionResponse
import com.raldenor.core.network.model.referral.ReferralBidResponse
import com.raldenor.core.network.model.referral.ReferralDashboardResponse
import com.raldenor.core.network.model.referral.ReferralEarningsResponse
import com.raldenor.core.network.model.referral.ReferralGamificationProfileDto
import com.raldenor.core.network.model.referral.ReferralTeamResponse
import com.raldenor.core.network.model.referral.ReferralTeamStatsResponse
import com.raldenor.core.network.model.referral.ReferralTreeResponse
import com.raldenor.core.network.model.referral.SetAutoOverbidRequest
import com.raldenor.core.network.model.referral.SimpleReferralCodeResponse
import com.raldenor.core.network.model.referral.TeamsListResponse
import com.raldenor.core.network.model.referral.UserLeaderboardPositionDto
import com.raldenor.core.network.model.referral.WithdrawalRequest
import com.raldenor.core.network.model.referral.WithdrawalResponse
import com.raldenor.core.network.model.referral.WithdrawalsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them beneath any path segment already in the
 * base URL instead of replacing that path; adding a slash would change where every request goes.
 */
interface ReferralApi {

    /**
     * Plain read of the current code; regenerateCode further down POSTs to a sibling path and
     * returns the same SimpleReferralCodeResponse shape.
     */
    @GET("api/v1/referral/code")
    suspend fun getCode(): Response<SimpleReferralCodeResponse>

    /**
     * Retrofit drops null query values, so the default call sends depth=1&limit=50 with no node_id
     * at all; passing a nodeId adds node_id to the query.
     */
    @GET("api/v1/referral/tree")
    suspend fun getTree(
        @Query("node_id") nodeId: String? = null,
        @Query("depth") depth: Int = 1,
        @Query("limit") limit: Int = 50,
    ): Response<ReferralTreeResponse>

    /**
     * Offset paging that the caller advances: with the default limit of 20, the second page is
     * limit=20, offset=20 and the third is offset=40.
     */
    @GET("api/v1/referral/earnings")
    suspend fun getEarnings(
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0,
    ): Response<ReferralEarningsResponse>

    @GET("api/v1/referral/withdrawals")
    suspend fun getWithdrawals(): Response<WithdrawalsResponse>

    /**
     * When integrityToken is null, Retrofit leaves the X-Integrity-Token header out entirely
     * instead of sending it empty; the body is serialized from WithdrawalRequest by the client's
     * converter.
     */
    @POST("api/v1/referral/withdraw")
    suspend fun requestWithdrawal(
        @Header("X-Integrity-Token") integrityToken: String? = null,
        @Body request: WithdrawalRequest,
    ): Response<WithdrawalResponse>

    /**
     * Only limit is sent and there is no offset, so showing more entries means asking for a larger
     * limit rather than fetching further pages.
     */
    @GET("api/v1/referral/leaderboard")
    suspend fun getLeaderboard(
        @Query("limit") limit: Int = 50,
    ): Response<LeaderboardResponse>

    @GET("api/v1/referral/ranks")
    suspend fun getRanks(): Response<RanksResponse>

    @GET("api/v1/referral/level-stats")
    suspend fun getLevelStats(): Response<LevelStatsResponse>

    @GET("api/v1/referral/memguard-licenses")
    suspend fun getMemGuardLicenses(): Response<MemGuardLicenseSnapshotResponse>

    @POST("api/v1/referral/memguard-licenses/quote")
    suspend fun quoteMemGuardLicenses(
        @Body request: MemGuardLicenseQuoteRequest,
    ): Response<MemGuardLicenseQuoteResponse>

    /**
     * Cursor paging, unlike the offset-based lists: the first page omits cursor because it is
     * null, and later pages send a cursor string with no offset.
     */
    @GET("api/v1/referral/memguard-licenses/payments")
    suspend fun getMemGuardLicensePayments(
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int = 20,
    ): Response<MemGuardLicensePaymentPageResponse>

    /**
     * Retrofit URL-encodes the id before substituting it into the {id} segment.
     */
    @GET("api/v1/referral/memguard-licenses/receipts/{id}")
    suspend fun getMemGuardLicenseReceipt(
        @Path("id") id: String,
    ): Response<MemGuardLicenseReceiptResponse>

    @GET("api/v1/referral/dashboard")
    suspend fun getDashboard(): Response<ReferralDashboardResponse>

    @GET("api/v1/referral/challenges")
    suspend fun getWeeklyChallenges(): Response<ChallengesResponse>

    /**
     * POST with no body; the challenge is identified only by the path segment.
     */
    @POST("api/v1/referral/challenges/{id}/claim")
    suspend fun claimChallengeReward(
        @Path("id") challengeId: String,
    ): Response<ClaimRewardResponseDto>

    @GET("api/v1/referral/gamification/profile")
    suspend fun getGamificationProfile(): Response<ReferralGamificationProfileDto>

    @GET("api/v1/referral/leaderboard/position")
    suspend fun getUserLeaderboardPosition(): Response<UserLeaderboardPositionDto>

    // Track click
    @GET("api/v1/referral/track/{code}")
    suspend fun trackClick(@Path("code") code: String): Response<Unit>

    // Regenerate referral code
    @POST("api/v1/referral/code/regenerate")
    suspend fun regenerateCode(): Response<SimpleReferralCodeResponse>

    // Match install
    @POST("api/v1/referral/match-install")
    suspend fun matchInstall(@Body request: MatchInstallRequest): Response<MatchInstallResponse>

    // Referral Teams
    @POST("api/v1/referral/teams")
    suspend fun createTeam(@Body request: CreateTeamRequest): Response<ReferralTeamResponse>

    @GET("api/v1/referral/teams")
    suspend fun getMyTeams(): Response<TeamsListResponse>

    @GET("api/v1/referral/teams/{teamId}")
    suspend fun getTeam(@Path("teamId") teamId: String): Response<ReferralTeamResponse>

    @GET("api/v1/referral/teams/{teamId}/stats")
    suspend fun getTeamStats(@Path("teamId") teamId: String): Response<ReferralTeamStatsResponse>

    // Referral Market
    @GET("api/v1/referral-market/auctions")
    suspend fun getActiveAuctions(): Response<List<ReferralAuctionResponse>>

    /**
     * The calls from here on use the referral-market prefix rather than referral, apart from the
     * attribution and promo lookups.
     */
    @GET("api/v1/referral-market/auctions/{id}")
    suspend fun getAuction(@Path("id") id: String): Response<ReferralAuctionResponse>

    /**
     * Bids come back as a bare JSON array, mapped straight to a List rather than to a wrapper
     * object.
     */
    @GET("api/v1/referral-market/auctions/{id}/bids")
    suspend fun getAuctionBids(@Path("id") id: String): Response<List<ReferralBidResponse>>

    /**
     * With Response<Unit> the success body is ignored, so the caller learns the outcome only from
     * the status code and the error body.
     */
    @POST("api/v1/referral-market/auctions/{id}/bid")
    suspend fun placeBid(@Path("id") id: String, @Body request: PlaceBidRequest): Response<Unit>

    /**
     * One auto-overbid path serves three verbs: POST here sets it, DELETE cancels it, and GET
     * reads the current setting.
     */
    @POST("api/v1/referral-market/auctions/{id}/auto-overbid")
    suspend fun setAutoOverbid(
        @Path("id") id: String,
        @Body request: SetAutoOverbidRequest,
    ): Response<Unit>

    @DELETE("api/v1/referral-market/auctions/{id}/auto-overbid")
    suspend fun cancelAutoOverbid(@Path("id") id: String): Response<Unit>

    @GET("api/v1/referral-market/auctions/{id}/auto-overbid")
    suspend fun getAutoOverbid(@Path("id") id: String): Response<AutoOverbidResponse>

    /**
     * Pages the same way as my-auctions below, defaulting to 50 items starting at offset 0.
     */
    @GET("api/v1/referral-market/my-bids")
    suspend fun getMyBids(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
    ): Response<MyBidsResponse>

    @GET("api/v1/referral-market/my-auctions")
    suspend fun getMyAuctions(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
    ): Response<MyAuctionsResponse>

    @GET("api/v1/referral/attribution")
    suspend fun getReferralAttribution(): Response<ReferralAttributionResponse>

    // ─── Extended market endpoints ─────────────────────────────────────────
    @POST("api/v1/referral-market/auctions/{id}/deferred-bids")
    suspend fun placeDeferredBids(
        @Path("id") id: String,
        @Body request: PlaceDeferredBidsRequest,
    ): Response<Unit>

    /**
     * Returns the same MyAuctionsResponse shape as getMyAuctions; a null status leaves the filter
     * out of the query.
     */
    @GET("api/v1/referral-market/history")
    suspend fun getAuctionHistory(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
        @Query("status") status: String? = null,
    ): Response<MyAuctionsResponse>

    @GET("api/v1/referral/promo/active")
    suspend fun getActivePromo(): Response<ActivePromoDto>

    /**
     * Creation POSTs to the same collection path that getActiveAuctions reads, and returns the new
     * auction in the same shape as getAuction.
     */
    @POST("api/v1/referral-market/auctions")
    suspend fun createAuction(
        @Body request: CreateAuctionRequest,
    ): Response<ReferralAuctionResponse>
}
