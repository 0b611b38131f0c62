/*
 * Maps admin backend HTTP endpoints onto suspend functions that Retrofit implements at runtime,
 * one request per method, with @Path, @Query, @Header and @Body deciding where each argument goes.
 * Every method returns a Retrofit Response, so a non-2xx status comes back as a value to check
 * with isSuccessful instead of an exception, while transport failures still throw from the
 * suspended call. The interface keeps no state and imposes no call order. Paging is split between
 * limit/offset endpoints and page-number endpoints, and paths sit under api/v1/admin,
 * api/v2/admin/messaging or api/v1/users.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.admin.ActiveMessagesResponse
import com.raldenor.core.network.model.admin.AddUserNoteRequest
import com.raldenor.core.network.model.admin.AddUserNoteResponse
import com.raldenor.core.network.model.admin.AdminAddReactionRequest
import com.raldenor.core.network.model.admin.AdminCreatePromoRequest
import com.raldenor.core.network.model.admin.AdminCreditNativeRequest
import com.raldenor.core.network.model.admin.AdminDMMessageDto
import com.raldenor.core.network.model.admin.AdminDMMessagesResponse
import com.raldenor.core.network.model.admin.AdminDMSendMessageRequest
import com.raldenor.core.network.model.admin.AdminDeviceChallengeRequest
import com.raldenor.core.network.model.admin.AdminDeviceChallengeResponse
import com.raldenor.core.network.model.admin.AdminDeviceEnrollRequest
import com.raldenor.core.network.model.admin.AdminInvestorEarningsResponse
import com.raldenor.core.network.model.admin.AdminInvestorPositionsResponse
import com.raldenor.core.network.model.admin.AdminInvestorStatsResponse
import com.raldenor.core.network.model.admin.AdminMeResponse
import com.raldenor.core.network.model.admin.AdminMessagingUploadResponse
import com.raldenor.core.network.model.admin.AdminOpsOverviewResponse
import com.raldenor.core.network.model.admin.AdminPromoListResponse
import com.raldenor.core.network.model.admin.AdminPromoToggleResponse
import com.raldenor.core.network.model.admin.AdminProviderWithdrawalsResponse
import com.raldenor.core.network.model.admin.AdminResponse
import com.raldenor.core.network.model.admin.AdminStartDMRequest
import com.raldenor.core.network.model.admin.AdminStartDMResponse
import com.raldenor.core.network.model.admin.AdminTrustDeviceRequest
import com.raldenor.core.network.model.admin.AdminsListResponse
import com.raldenor.core.network.model.admin.AgentsResponse
import com.raldenor.core.network.model.admin.AnonymizeUserRequest
import com.raldenor.core.network.model.admin.AssignConversationRequest
import com.raldenor.core.network.model.admin.AuditLogsResponse
import com.raldenor.core.network.model.admin.BalanceRequest
import com.raldenor.core.network.model.admin.BanRequest
import com.raldenor.core.network.model.admin.BlockedPartnersResponse
import com.raldenor.core.network.model.admin.CancelTaskRequest
import com.raldenor.core.network.model.admin.ConversationAuditResponse
import com.raldenor.core.network.model.admin.ConversationStatusChangeRequest
import com.raldenor.core.network.model.admin.CreateAdminRequest
import com.raldenor.core.network.model.admin.CreateMessageRequest
import com.raldenor.core.network.model.admin.CreateSegmentRequest
import com.raldenor.core.network.model.admin.EngagementAnalyticsResponse
import com.raldenor.core.network.model.admin.FinanceActionResponse
import com.raldenor.core.network.model.admin.FinanceOverviewResponse
import com.raldenor.core.network.model.admin.FraudIPStatsResponse
import com.raldenor.core.network.model.admin.FraudStatsResponse
import com.raldenor.core.network.model.admin.GeographicAnalyticsResponse
import com.raldenor.core.network.model.admin.HotIPsResponse
import com.raldenor.core.network.model.admin.KickNodeRequest
import com.raldenor.core.network.model.admin.MessageResponse
import com.raldenor.core.network.model.admin.MessagesListResponse
import com.raldenor.core.network.model.admin.NodeAnalyticsResponse
import com.raldenor.core.network.model.admin.NodeDetailResponse
import com.raldenor.core.network.model.admin.NodesListResponse
import com.raldenor.core.network.model.admin.OverviewResponse
import com.raldenor.core.network.model.admin.PermissionsRequest
import com.raldenor.core.network.model.admin.PushHistoryResponse
import com.raldenor.core.network.model.admin.PushResponse
import com.raldenor.core.network.model.admin.ReadActionRequest
import com.raldenor.core.network.model.admin.ReassignTaskRequest
import com.raldenor.core.network.model.admin.RejectRequest
import com.raldenor.core.network.model.admin.RetentionAnalyticsResponse
import com.raldenor.core.network.model.admin.RevenueBySourceResponse
import com.raldenor.core.network.model.admin.ReverseRequest
import com.raldenor.core.network.model.admin.SecurityAlertsResponse
import com.raldenor.core.network.model.admin.SecuritySummaryResponse
import com.raldenor.core.network.model.admin.SegmentPreviewResponse
import com.raldenor.core.network.model.admin.SegmentResponse
import com.raldenor.core.network.model.admin.SegmentsListResponse
import com.raldenor.core.network.model.admin.SendPushRequest
import com.raldenor.core.network.model.admin.SetMasterPasswordRequest
import com.raldenor.core.network.model.admin.SupportQueueResponse
import com.raldenor.core.network.model.admin.TaskAnalyticsResponse
import com.raldenor.core.network.model.admin.TaskDetailResponse
import com.raldenor.core.network.model.admin.TasksListResponse
import com.raldenor.core.network.model.admin.TopEarnersResponse
import com.raldenor.core.network.model.admin.TransfersResponse
import com.raldenor.core.network.model.admin.UnbanRequest
import com.raldenor.core.network.model.admin.UpdateMessageRequest
import com.raldenor.core.network.model.admin.UserAnalyticsResponse
import com.raldenor.core.network.model.admin.UserLedgerResponse
import com.raldenor.core.network.model.admin.UserNotesResponse
import com.raldenor.core.network.model.admin.UserResponse
import com.raldenor.core.network.model.admin.UsersListResponse
import com.raldenor.core.network.model.admin.WithdrawalsResponse
import com.raldenor.core.network.model.campaign.AddCampaignNoteRequest
import com.raldenor.core.network.model.campaign.AddCampaignNoteResponse
import com.raldenor.core.network.model.campaign.CampaignEventsResponse
import com.raldenor.core.network.model.campaign.CampaignNotesResponse
import com.raldenor.core.network.model.campaign.CampaignResponse
import com.raldenor.core.network.model.campaign.CampaignStatsResponse
import com.raldenor.core.network.model.campaign.PaginatedCampaignsResponse
import com.raldenor.core.network.model.campaign.RejectCampaignApiRequest
import com.raldenor.core.network.model.referral.ReferralTreeResponse

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

// ==================== ADMIN API ====================

interface AdminApi {
    // Auth / Device
    @POST("api/v1/admin/auth/device/challenge")
    suspend fun createAdminDeviceChallenge(@Body request: AdminDeviceChallengeRequest): Response<AdminDeviceChallengeResponse>

    /**
     * Returns Response<Unit>, so any response body is discarded and success can only be read from
     * the status code; the same holds for every Unit-typed method below.
     */
    @POST("api/v1/admin/auth/device/enroll")
    suspend fun enrollAdminDevice(@Body request: AdminDeviceEnrollRequest): Response<Unit>

    /**
     * Body-only POST with no path or query parameters, and like enrollment it reports only a
     * status.
     */
    @POST("api/v1/admin/auth/master-password")
    suspend fun setMasterPassword(@Body request: SetMasterPasswordRequest): Response<Unit>

    /**
     * Yields only a status, so a caller that needs refreshed admin state after trusting a device
     * has to fetch it again, for example with getMe.
     */
    @POST("api/v1/admin/auth/devices/trust")
    suspend fun trustAdminDevice(@Body request: AdminTrustDeviceRequest): Response<Unit>

    // Current admin
    @GET("api/v1/admin/me")
    suspend fun getMe(): Response<AdminMeResponse>

    // Ops Dashboard
    @GET("api/v1/admin/ops/overview")
    suspend fun getOpsOverview(): Response<AdminOpsOverviewResponse>

    // User Management
    @GET("api/v1/admin/users")
    suspend fun getUsers(
        @Query("search") search: String? = null,
        @Query("country") country: String? = null,
        @Query("is_banned") isBanned: Boolean? = null,
        @Query("has_nodes") hasNodes: Boolean? = null,
        @Query("sort_by") sortBy: String? = null,
        @Query("sort_order") sortOrder: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<UsersListResponse>

    @GET("api/v1/admin/users/{id}")
    suspend fun getUser(@Path("id") userId: String): Response<UserResponse>

    @POST("api/v1/admin/users/{id}/ban")
    suspend fun banUser(
        @Path("id") userId: String,
        @Body request: BanRequest
    ): Response<Unit>

    @POST("api/v1/admin/users/{id}/unban")
    suspend fun unbanUser(
        @Path("id") userId: String,
        @Body request: UnbanRequest = UnbanRequest()
    ): Response<Unit>

    /**
     * The Unit result means the changed balance is not returned, so a screen that shows it must
     * fetch again, for example through getUserLedger.
     */
    @POST("api/v1/admin/users/{id}/balance")
    suspend fun changeBalance(
        @Path("id") userId: String,
        @Body request: BalanceRequest
    ): Response<Unit>

    /**
     * Unlike unbanUser, the body has no default, so every call must build an AnonymizeUserRequest
     * explicitly.
     */
    @POST("api/v1/admin/users/{id}/anonymize")
    suspend fun anonymizeUser(
        @Path("id") userId: String,
        @Body request: AnonymizeUserRequest
    ): Response<Unit>

    @POST("api/v1/admin/users/{id}/force-logout")
    suspend fun forceLogoutUser(@Path("id") userId: String): Response<Unit>

    // Ledger & Dossier
    @GET("api/v1/admin/users/{id}/ledger")
    suspend fun getUserLedger(
        @Path("id") userId: String,
        @Query("currency") currency: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<UserLedgerResponse>

    /**
     * Bodyless POST whose only input besides the id is the section query parameter; leaving it out
     * sends section=general, so callers recording a specific tab must pass its name.
     */
    @POST("api/v1/admin/users/{id}/dossier/log-view")
    suspend fun trackDossierView(
        @Path("id") userId: String,
        @Query("section") section: String = "general"
    ): Response<Unit>

    /**
     * Only a limit is exposed, defaulting to 50, with no offset, so notes past the first batch of
     * limit entries cannot be paged through this method.
     */
    @GET("api/v1/admin/users/{id}/notes")
    suspend fun getUserNotes(
        @Path("id") userId: String,
        @Query("limit") limit: Int = 50
    ): Response<UserNotesResponse>

    /**
     * Unlike most mutations here it returns a typed AddUserNoteResponse instead of Unit, so the
     * caller can use the server's answer without calling getUserNotes again.
     */
    @POST("api/v1/admin/users/{id}/notes")
    suspend fun addUserNote(
        @Path("id") userId: String,
        @Body request: AddUserNoteRequest
    ): Response<AddUserNoteResponse>

    // Finance
    @GET("api/v1/admin/finance/overview")
    suspend fun getFinanceOverview(): Response<FinanceOverviewResponse>

    /**
     * Pages by number starting from the default 1 rather than limit/offset; a null status is left
     * out of the query string, so no status filter is sent at all.
     */
    @GET("api/v1/admin/finance/withdrawals")
    suspend fun getWithdrawals(
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1
    ): Response<WithdrawalsResponse>

    /**
     * PUT with a RejectRequest body, whereas rejectTransfer uses POST with the same body type; the
     * two verbs are not interchangeable despite the shared model.
     */
    @PUT("api/v1/admin/finance/withdrawals/{id}/reject")
    suspend fun rejectWithdrawal(
        @Path("id") id: String,
        @Body body: RejectRequest
    ): Response<FinanceActionResponse>

    /**
     * PUT with only the id, so Retrofit sends an empty body; the outcome comes back as
     * FinanceActionResponse like the other finance actions.
     */
    @PUT("api/v1/admin/finance/withdrawals/{id}/retry")
    suspend fun retryWithdrawal(@Path("id") id: String): Response<FinanceActionResponse>

    /**
     * Page-numbered like getWithdrawals; status null means the status parameter is omitted.
     */
    @GET("api/v1/admin/finance/transfers")
    suspend fun getTransfers(
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1
    ): Response<TransfersResponse>

    /**
     * A separate path with no paging or filter parameters, so whatever the server returns arrives
     * in one TransfersResponse.
     */
    @GET("api/v1/admin/finance/transfers/pending")
    suspend fun getPendingTransfers(): Response<TransfersResponse>

    /**
     * Only the id in the path identifies the transfer, so an approval carries no reason, unlike
     * rejectTransfer and reverseTransfer.
     */
    @POST("api/v1/admin/finance/transfers/{id}/approve")
    suspend fun approveTransfer(@Path("id") id: String): Response<FinanceActionResponse>

    /**
     * POST here versus PUT for rejectWithdrawal, with the same RejectRequest body type.
     */
    @POST("api/v1/admin/finance/transfers/{id}/reject")
    suspend fun rejectTransfer(
        @Path("id") id: String,
        @Body body: RejectRequest
    ): Response<FinanceActionResponse>

    /**
     * Needs a ReverseRequest body; FinanceActionResponse is the shared result type for approve,
     * reject, reverse and retry.
     */
    @POST("api/v1/admin/finance/transfers/{id}/reverse")
    suspend fun reverseTransfer(
        @Path("id") id: String,
        @Body body: ReverseRequest
    ): Response<FinanceActionResponse>

    /**
     * Page-numbered with only the page parameter; there is no status filter here, unlike
     * getWithdrawals.
     */
    @GET("api/v1/admin/finance/provider-withdrawals")
    suspend fun getProviderWithdrawals(@Query("page") page: Int = 1): Response<AdminProviderWithdrawalsResponse>

    // Audit Log
    @GET("api/v1/admin/audit-log")
    suspend fun getAuditLog(
        @Query("admin_id") adminId: String? = null,
        @Query("action") action: String? = null,
        @Query("resource_type") resourceType: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<AuditLogsResponse>

    // Analytics
    @GET("api/v1/admin/analytics/overview")
    suspend fun getOverview(): Response<OverviewResponse>

    /**
     * Each analytics call with a period parameter defaults to "30d"; the string is sent verbatim,
     * so any other window must already be in the form the server accepts.
     */
    @GET("api/v1/admin/analytics/users")
    suspend fun getUserAnalytics(@Query("period") period: String = "30d"): Response<UserAnalyticsResponse>

    /**
     * Same period handling and "30d" default as getUserAnalytics.
     */
    @GET("api/v1/admin/analytics/tasks")
    suspend fun getTaskAnalytics(@Query("period") period: String = "30d"): Response<TaskAnalyticsResponse>

    @GET("api/v1/admin/analytics/nodes")
    suspend fun getNodeAnalytics(@Query("period") period: String = "30d"): Response<NodeAnalyticsResponse>

    /**
     * Same period handling; the parameter is never omitted because its default is non-null.
     */
    @GET("api/v1/admin/analytics/engagement")
    suspend fun getEngagementAnalytics(@Query("period") period: String = "30d"): Response<EngagementAnalyticsResponse>

    @GET("api/v1/admin/analytics/retention")
    suspend fun getRetentionAnalytics(@Query("period") period: String = "30d"): Response<RetentionAnalyticsResponse>

    /**
     * The only analytics call here without a period parameter, so geographic figures cannot be
     * narrowed to a window through this interface.
     */
    @GET("api/v1/admin/analytics/geographic")
    suspend fun getGeographicAnalytics(): Response<GeographicAnalyticsResponse>

    /**
     * Period defaults to "30d" like the other windowed analytics calls.
     */
    @GET("api/v1/admin/analytics/revenue-by-source")
    suspend fun getRevenueBySource(@Query("period") period: String = "30d"): Response<RevenueBySourceResponse>

    /**
     * Both defaults are non-null, so they are always sent: getTopEarners() requests
     * limit=20&type=all, and the server never sees these parameters missing.
     */
    @GET("api/v1/admin/analytics/top-earners")
    suspend fun getTopEarners(
        @Query("limit") limit: Int = 20,
        @Query("type") type: String = "all"
    ): Response<TopEarnersResponse>

    // Fraud
    @GET("api/v1/admin/fraud/stats")
    suspend fun getFraudStats(): Response<FraudStatsResponse>

    /**
     * No parameters; the whole IP statistics result comes back in one response.
     */
    @GET("api/v1/admin/fraud/ip-stats")
    suspend fun getFraudIPStats(): Response<FraudIPStatsResponse>

    /**
     * No paging or filters, so the full blocked list arrives in one BlockedPartnersResponse.
     */
    @GET("api/v1/admin/fraud/blocked")
    suspend fun getBlockedPartners(): Response<BlockedPartnersResponse>

    // Security
    @GET("api/v1/admin/security/summary")
    suspend fun getSecuritySummary(): Response<SecuritySummaryResponse>

    /**
     * A null severity omits the parameter entirely, so getSecurityAlerts() sends no query string;
     * only a non-null value is added as severity=value.
     */
    @GET("api/v1/admin/security/alerts")
    suspend fun getSecurityAlerts(@Query("severity") severity: String? = null): Response<SecurityAlertsResponse>

    /**
     * No parameters, unlike getSecurityAlerts, so hot IPs cannot be filtered here.
     */
    @GET("api/v1/admin/security/hot-ips")
    suspend fun getHotIPs(): Response<HotIPsResponse>

    // Nodes
    @GET("api/v1/admin/nodes")
    suspend fun getNodes(
        @Query("search") search: String? = null,
        @Query("status") status: String? = null,
        @Query("country") country: String? = null,
        @Query("user_id") userId: String? = null,
        @Query("min_reliability") minReliability: Double? = null,
        @Query("sort_by") sortBy: String? = null,
        @Query("sort_order") sortOrder: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<NodesListResponse>

    /**
     * Detail lookup by node id, returning NodeDetailResponse rather than the list shape used by
     * getNodes.
     */
    @GET("api/v1/admin/nodes/{id}")
    suspend fun getNode(@Path("id") nodeId: String): Response<NodeDetailResponse>

    /**
     * The KickNodeRequest() default keeps a body present; the Unit result means confirming the
     * node's new state needs another getNode call.
     */
    @POST("api/v1/admin/nodes/{id}/kick")
    suspend fun kickNode(
        @Path("id") nodeId: String,
        @Body request: KickNodeRequest = KickNodeRequest()
    ): Response<Unit>

    // Tasks
    @GET("api/v1/admin/tasks")
    suspend fun getTasks(
        @Query("status") status: String? = null,
        @Query("type") type: String? = null,
        @Query("creator_id") creatorId: String? = null,
        @Query("node_id") nodeId: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("sort_by") sortBy: String? = null,
        @Query("sort_order") sortOrder: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<TasksListResponse>

    /**
     * Returns TaskDetailResponse for one task, separate from the list shape of getTasks.
     */
    @GET("api/v1/admin/tasks/{id}")
    suspend fun getTask(@Path("id") taskId: String): Response<TaskDetailResponse>

    /**
     * Default ReassignTaskRequest() lets callers reassign without building a body, while a body is
     * still sent.
     */
    @POST("api/v1/admin/tasks/{id}/reassign")
    suspend fun reassignTask(
        @Path("id") taskId: String,
        @Body request: ReassignTaskRequest = ReassignTaskRequest()
    ): Response<Unit>

    /**
     * Default CancelTaskRequest() keeps the body present; a Unit result gives only the status of
     * the cancellation.
     */
    @POST("api/v1/admin/tasks/{id}/cancel")
    suspend fun cancelTask(
        @Path("id") taskId: String,
        @Body request: CancelTaskRequest = CancelTaskRequest()
    ): Response<Unit>

    // Admins / RBAC
    @GET("api/v1/admin/admins")
    suspend fun getAdmins(): Response<AdminsListResponse>

    /**
     * Returns AdminResponse, the same type as both permission calls, so a created admin and a
     * permissions update are read through one model.
     */
    @POST("api/v1/admin/admins")
    suspend fun createAdmin(@Body request: CreateAdminRequest): Response<AdminResponse>

    /**
     * GET on the permissions path returns a full AdminResponse rather than a permissions-only
     * type.
     */
    @GET("api/v1/admin/admins/{id}/permissions")
    suspend fun getAdminPermissions(@Path("id") adminId: String): Response<AdminResponse>

    /**
     * POST, not PUT, updates permissions on the same path the GET reads; PermissionsRequest
     * carries the new values.
     */
    @POST("api/v1/admin/admins/{id}/permissions")
    suspend fun updateAdminPermissions(
        @Path("id") adminId: String,
        @Body request: PermissionsRequest
    ): Response<AdminResponse>

    /**
     * DELETE with no body and a Unit result; the removed admin is not echoed back.
     */
    @DELETE("api/v1/admin/admins/{id}")
    suspend fun deleteAdmin(@Path("id") adminId: String): Response<Unit>

    // Investors
    @GET("api/v1/admin/investors/stats")
    suspend fun getInvestorStats(): Response<AdminInvestorStatsResponse>

    /**
     * Page defaults to 1 and limit to 50, so with the default limit page 2 covers entries 51 to
     * 100 if the server counts pages from 1.
     */
    @GET("api/v1/admin/investors/positions")
    suspend fun getInvestorPositions(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50,
        @Query("status") status: String? = null
    ): Response<AdminInvestorPositionsResponse>

    /**
     * Page and limit like getInvestorPositions, but with a smaller default limit of 30 and no
     * status filter.
     */
    @GET("api/v1/admin/investors/earnings")
    suspend fun getInvestorEarnings(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 30
    ): Response<AdminInvestorEarningsResponse>

    @POST("api/v1/admin/investors/{userId}/credit-native")
    suspend fun creditInvestorNative(
        @Path("userId") userId: String,
        @Body request: AdminCreditNativeRequest
    ): Response<Unit>

    // Push
    @POST("api/v1/admin/push/send")
    suspend fun sendPush(@Body request: SendPushRequest): Response<PushResponse>

    /**
     * limit/offset paging with defaults 50 and 0; the next page is offset plus limit, for example
     * offset 50 for the second page at the default size.
     */
    @GET("api/v1/admin/push/history")
    suspend fun getPushHistory(
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<PushHistoryResponse>

    /**
     * Segments are listed without any paging parameters.
     */
    @GET("api/v1/admin/segments")
    suspend fun getSegments(): Response<SegmentsListResponse>

    /**
     * Fetches one segment by id as SegmentResponse, the type create and update also return.
     */
    @GET("api/v1/admin/segments/{id}")
    suspend fun getSegment(@Path("id") segmentId: String): Response<SegmentResponse>

    /**
     * Returns the created SegmentResponse instead of Unit.
     */
    @POST("api/v1/admin/segments")
    suspend fun createSegment(@Body request: CreateSegmentRequest): Response<SegmentResponse>

    /**
     * Sends the same CreateSegmentRequest model as createSegment, so every update is built from a
     * complete create-style request, not a partial patch.
     */
    @PUT("api/v1/admin/segments/{id}")
    suspend fun updateSegment(
        @Path("id") segmentId: String,
        @Body request: CreateSegmentRequest
    ): Response<SegmentResponse>

    /**
     * DELETE by id with a Unit result.
     */
    @DELETE("api/v1/admin/segments/{id}")
    suspend fun deleteSegment(@Path("id") segmentId: String): Response<Unit>

    /**
     * Lists a segment's users as SegmentPreviewResponse, paged by limit/offset with defaults 50
     * and 0.
     */
    @GET("api/v1/admin/segments/{id}/users")
    suspend fun getSegmentUsers(
        @Path("id") segmentId: String,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<SegmentPreviewResponse>

    // Messages / Campaigns
    @GET("api/v1/admin/modals")
    suspend fun getMessages(
        @Query("is_active") isActive: Boolean? = null,
        @Query("message_type") messageType: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<MessagesListResponse>

    /**
     * Like getMessages, addressed under api/v1/admin/modals, so the Kotlin names and the URL path
     * differ.
     */
    @GET("api/v1/admin/modals/{id}")
    suspend fun getMessage(@Path("id") messageId: String): Response<MessageResponse>

    /**
     * Returns the created message as MessageResponse.
     */
    @POST("api/v1/admin/modals")
    suspend fun createMessage(@Body request: CreateMessageRequest): Response<MessageResponse>

    /**
     * Uses UpdateMessageRequest, a separate model from CreateMessageRequest, unlike segments,
     * which reuse the create model.
     */
    @PUT("api/v1/admin/modals/{id}")
    suspend fun updateMessage(
        @Path("id") messageId: String,
        @Body request: UpdateMessageRequest
    ): Response<MessageResponse>

    /**
     * DELETE under the modals path with a Unit result.
     */
    @DELETE("api/v1/admin/modals/{id}")
    suspend fun deleteMessage(@Path("id") messageId: String): Response<Unit>

    /**
     * Defaults to limit 20 and offset 0 and returns PaginatedCampaignsResponse from the campaign
     * model package rather than an admin model.
     */
    @GET("api/v1/admin/campaigns")
    suspend fun getAdminCampaigns(
        @Query("status") status: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<PaginatedCampaignsResponse>

    /**
     * Single campaign as CampaignResponse, the type approve and reject also return.
     */
    @GET("api/v1/admin/campaigns/{id}")
    suspend fun getAdminCampaign(@Path("id") id: String): Response<CampaignResponse>

    /**
     * Idempotency-Key is optional: a null value makes Retrofit leave the header off, so only
     * callers that pass a key send one; with no body, Retrofit sends an empty POST body.
     */
    @POST("api/v1/admin/campaigns/{id}/approve")
    suspend fun approveCampaign(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String? = null
    ): Response<CampaignResponse>

    /**
     * Same optional header handling as approveCampaign; because the defaulted key precedes the
     * required body, Kotlin callers that skip the key must name the request argument.
     */
    @POST("api/v1/admin/campaigns/{id}/reject")
    suspend fun rejectCampaign(
        @Path("id") id: String,
        @Header("Idempotency-Key") idempotencyKey: String? = null,
        @Body request: RejectCampaignApiRequest
    ): Response<CampaignResponse>

    /**
     * Stats for one campaign, with no period or filter parameters.
     */
    @GET("api/v1/admin/campaigns/{id}/stats")
    suspend fun getAdminCampaignStats(@Path("id") id: String): Response<CampaignStatsResponse>

    /**
     * Events come back in one CampaignEventsResponse, with no paging parameters.
     */
    @GET("api/v1/admin/campaigns/{id}/events")
    suspend fun getAdminCampaignEvents(@Path("id") id: String): Response<CampaignEventsResponse>

    /**
     * Notes page by limit/offset with defaults 50 and 0, while getUserNotes offers only a limit.
     */
    @GET("api/v1/admin/campaigns/{id}/notes")
    suspend fun getAdminCampaignNotes(
        @Path("id") id: String,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0
    ): Response<CampaignNotesResponse>

    /**
     * Returns AddCampaignNoteResponse rather than Unit, mirroring addUserNote.
     */
    @POST("api/v1/admin/campaigns/{id}/notes")
    suspend fun addAdminCampaignNote(
        @Path("id") id: String,
        @Body request: AddCampaignNoteRequest
    ): Response<AddCampaignNoteResponse>

    // Referral tree
    @GET("api/v1/admin/users/{id}/referral-tree")
    suspend fun getUserReferralTree(
        @Path("id") userId: String,
        @Query("depth") depth: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<ReferralTreeResponse>

    // Promo
    @GET("api/v1/admin/promo")
    suspend fun getAdminPromos(): Response<AdminPromoListResponse>

    /**
     * Creation returns AdminPromoToggleResponse, the same type toggleAdminPromo returns.
     */
    @POST("api/v1/admin/promo")
    suspend fun createAdminPromo(@Body request: AdminCreatePromoRequest): Response<AdminPromoToggleResponse>

    /**
     * PUT with no body; the id is the only input, so the request does not name a target state.
     */
    @PUT("api/v1/admin/promo/{id}/toggle")
    suspend fun toggleAdminPromo(@Path("id") promoId: String): Response<AdminPromoToggleResponse>

    // Support Messaging
    @GET("api/v2/admin/messaging/support/queue")
    suspend fun getSupportQueue(
        @Query("status") status: String? = null,
        @Query("priority") priority: String? = null,
        @Query("assigned_to") assignedTo: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<SupportQueueResponse>

    /**
     * Agents are fetched without any paging or filter parameters.
     */
    @GET("api/v2/admin/messaging/agents")
    suspend fun getAgents(): Response<AgentsResponse>

    /**
     * Audit for one conversation by id, under the v2 messaging prefix.
     */
    @GET("api/v2/admin/messaging/conversations/{id}/audit")
    suspend fun getConversationAudit(@Path("id") conversationId: String): Response<ConversationAuditResponse>

    /**
     * Assign and status change both POST to the support/conversations path and return Unit, so a
     * queue view must reload to show the change.
     */
    @POST("api/v2/admin/messaging/support/conversations/{id}/assign")
    suspend fun assignConversation(
        @Path("id") conversationId: String,
        @Body body: AssignConversationRequest
    ): Response<Unit>

    /**
     * ConversationStatusChangeRequest carries the new status; only the HTTP status reports the
     * outcome.
     */
    @POST("api/v2/admin/messaging/support/conversations/{id}/status")
    suspend fun changeConversationStatus(
        @Path("id") conversationId: String,
        @Body body: ConversationStatusChangeRequest
    ): Response<Unit>

    @Multipart
    @POST("api/v2/admin/messaging/upload")
    suspend fun uploadAdminMessagingFile(@Part file: MultipartBody.Part): Response<AdminMessagingUploadResponse>

    /**
     * Sends to the conversations path, while sendAdminDMMessage targets dm/{id}; both take
     * AdminDMSendMessageRequest and return the created AdminDMMessageDto.
     */
    @POST("api/v2/admin/messaging/conversations/{id}/messages")
    suspend fun sendAdminConversationMessage(
        @Path("id") conversationId: String,
        @Body body: AdminDMSendMessageRequest
    ): Response<AdminDMMessageDto>

    /**
     * Defaults to 200 messages against 100 for getAdminDMMessages; with no offset or cursor, one
     * call returns a single batch of at most limit messages.
     */
    @GET("api/v2/admin/messaging/conversations/{id}/messages")
    suspend fun getAdminConversationMessages(
        @Path("id") conversationId: String,
        @Query("limit") limit: Int = 200
    ): Response<AdminDMMessagesResponse>

    /**
     * DM-path variant of getAdminConversationMessages with a lower default limit of 100.
     */
    @GET("api/v2/admin/messaging/dm/{id}/messages")
    suspend fun getAdminDMMessages(
        @Path("id") conversationId: String,
        @Query("limit") limit: Int = 100
    ): Response<AdminDMMessagesResponse>

    /**
     * Same request and response types as sendAdminConversationMessage, but routed through the dm
     * path.
     */
    @POST("api/v2/admin/messaging/dm/{id}/messages")
    suspend fun sendAdminDMMessage(
        @Path("id") conversationId: String,
        @Body body: AdminDMSendMessageRequest
    ): Response<AdminDMMessageDto>

    /**
     * Takes no path id; everything needed to open the DM travels in AdminStartDMRequest.
     */
    @POST("api/v2/admin/messaging/dm/start")
    suspend fun startAdminDM(@Body body: AdminStartDMRequest): Response<AdminStartDMResponse>

    /**
     * Two placeholders, id and msgId, must each match their braces; the reaction itself travels in
     * the body.
     */
    @POST("api/v2/admin/messaging/conversations/{id}/messages/{msgId}/reactions")
    suspend fun addAdminReaction(
        @Path("id") conversationId: String,
        @Path("msgId") messageId: String,
        @Body body: AdminAddReactionRequest
    ): Response<Unit>

    /**
     * The emoji is a path segment, so Retrofit percent-encodes it; adding puts it in the body
     * while removing puts it in the URL, so both calls must use the same emoji string.
     */
    @DELETE("api/v2/admin/messaging/conversations/{id}/messages/{msgId}/reactions/{emoji}")
    suspend fun removeAdminReaction(
        @Path("id") conversationId: String,
        @Path("msgId") messageId: String,
        @Path("emoji") emoji: String
    ): Response<Unit>

    // User Messaging
    @GET("api/v1/users/messages")
    suspend fun getActiveMessages(): Response<ActiveMessagesResponse>

    /**
     * Like getActiveMessages, it lives under api/v1/users rather than the admin prefix;
     * ReadActionRequest describes the action on the message id in the path.
     */
    @POST("api/v1/users/messages/{id}/read")
    suspend fun recordMessageAction(
        @Path("id") messageId: String,
        @Body request: ReadActionRequest
    ): Response<Unit>

}
