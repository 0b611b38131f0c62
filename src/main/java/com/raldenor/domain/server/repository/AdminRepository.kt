package com.raldenor.domain.server.repository

import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.AdminBlockedPartner
import com.raldenor.domain.server.model.AdminCampaignDetail
import com.raldenor.domain.server.model.AdminCampaignEvent
import com.raldenor.domain.server.model.AdminCampaignItem
import com.raldenor.domain.server.model.AdminCampaignReviewNote
import com.raldenor.domain.server.model.AdminCampaignStats
import com.raldenor.domain.server.model.AdminDMConversation
import com.raldenor.domain.server.model.AdminDMMessage
import com.raldenor.domain.server.model.AdminDMMessageAttachmentInput
import com.raldenor.domain.server.model.AdminDashboardStats
import com.raldenor.domain.server.model.AdminFinanceOverview
import com.raldenor.domain.server.model.AdminFraudIPStats
import com.raldenor.domain.server.model.AdminFraudStats
import com.raldenor.domain.server.model.AdminHotIP
import com.raldenor.domain.server.model.AdminInfo
import com.raldenor.domain.server.model.AdminInvestorEarningPage
import com.raldenor.domain.server.model.AdminInvestorPositionPage
import com.raldenor.domain.server.model.AdminInvestorStats
import com.raldenor.domain.server.model.AdminLedgerEntry
import com.raldenor.domain.server.model.AdminMe
import com.raldenor.domain.server.model.AdminNode
import com.raldenor.domain.server.model.AdminOpsOverview
import com.raldenor.domain.server.model.AdminPromoEvent
import com.raldenor.domain.server.model.AdminProviderWithdrawalPage
import com.raldenor.domain.server.model.AdminReferralNode
import com.raldenor.domain.server.model.AdminSecurityAlert
import com.raldenor.domain.server.model.AdminSecuritySummary
import com.raldenor.domain.server.model.AdminTask
import com.raldenor.domain.server.model.AdminTransferPage
import com.raldenor.domain.server.model.AdminUser
import com.raldenor.domain.server.model.AdminUserNote
import com.raldenor.domain.server.model.AdminWithdrawalPage
import com.raldenor.domain.server.model.EngagementAnalytics
import com.raldenor.domain.server.model.GeographicAnalytics
import com.raldenor.domain.server.model.InAppMessage
import com.raldenor.domain.server.model.MessagingAgent
import com.raldenor.domain.server.model.NodeAnalytics
import com.raldenor.domain.server.model.PaginatedAdminCampaigns
import com.raldenor.domain.server.model.PaginatedAuditLog
import com.raldenor.domain.server.model.PaginatedMessages
import com.raldenor.domain.server.model.PaginatedNodes
import com.raldenor.domain.server.model.PaginatedPushHistory
import com.raldenor.domain.server.model.PaginatedTasks
import com.raldenor.domain.server.model.PaginatedUsers
import com.raldenor.domain.server.model.RetentionAnalytics
import com.raldenor.domain.server.model.RevenueBySource
import com.raldenor.domain.server.model.Segment
import com.raldenor.domain.server.model.SegmentPreview
import com.raldenor.domain.server.model.SupportQueueResult
import com.raldenor.domain.server.model.TaskAnalytics
import com.raldenor.domain.server.model.TopEarners
import com.raldenor.domain.server.model.UserAnalytics

/**
 * Interface for the admin-facing backend API.
 */
interface AdminRepository {

    // ═══════════════════════════════════════════════════════════════
    //  Dashboard & Stats
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches aggregated platform statistics for the admin dashboard.
     *
     * @return Dashboard stats
     */
    suspend fun getDashboardStats(): Result<AdminDashboardStats>

    // ═══════════════════════════════════════════════════════════════
    //  Users Management
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches a paginated, optionally filtered list of users.
     *
     * @param search Optional search string
     * @param page Page number
     * @return Paginated user list with total count
     */
    suspend fun getUsers(search: String? = null, page: Int = 1): Result<PaginatedUsers>

    /**
     * Fetches detailed information for a single user.
     *
     * @param userId Server-side user identifier
     * @return [AdminUser] with full profile data
     */
    suspend fun getUserById(userId: String): Result<AdminUser>

    /**
     * Toggles a user's active state.
     *
     * @param userId Server-side user identifier
     * @param active New active state for the user
     * @param reason Description of supervisory action
     */
    suspend fun toggleUser(userId: String, active: Boolean, reason: String = "Banned by admin"): Result<Unit>

    // ═══════════════════════════════════════════════════════════════
    //  Nodes Management
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches a paginated, optionally filtered list of nodes.
     *
     * @param status Optional node status filter
     * @param search Optional search query
     * @param page Page number
     * @return Paginated nodes list
     */
    suspend fun getNodes(status: String? = null, search: String? = null, page: Int = 1): Result<PaginatedNodes>

    /**
     * Fetches detailed information for an individual node.
     *
     * @param nodeId Server-side node identifier
     * @return [AdminNode] details
     */
    suspend fun getNodeById(nodeId: String): Result<AdminNode>

    /**
     * Forcefully disconnects a node.
     *
     * @param nodeId Server-side node identifier
     */
    suspend fun disconnectNode(nodeId: String): Result<Unit>

    // ═══════════════════════════════════════════════════════════════
    //  Tasks Supervisory
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches a paginated, optionally filtered list of tasks.
     *
     * @param status Optional task status filter
     * @param page Page number
     * @return Paginated tasks list
     */
    suspend fun getTasks(status: String? = null, page: Int = 1): Result<PaginatedTasks>

    /**
     * Fetches individual details for a task.
     *
     * @param taskId Server-side task identifier
     * @return [AdminTask] details
     */
    suspend fun getTaskById(taskId: String): Result<AdminTask>

    /**
     * Manually cancels a task.
     *
     * @param taskId Server-side task identifier
     */
    suspend fun cancelTask(taskId: String): Result<Unit>

    /**
     * Requests a retry of a failed task.
     *
     * @param taskId Server-side task identifier
     */
    suspend fun retryTask(taskId: String): Result<Unit>

    // ═══════════════════════════════════════════════════════════════
    //  Financial Management
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches financial overview stats.
     *
     * @return [AdminFinanceOverview]
     */
    suspend fun getFinanceOverview(): Result<AdminFinanceOverview>

    /**
     * Approves a pending transfer.
     *
     * @param id Server-side transfer identifier
     * @return Success boolean
     */
    suspend fun approveTransfer(id: String): Result<Boolean>

    /**
     * Rejects a pending transfer.
     *
     * @param id Server-side transfer identifier
     * @param reason Justification for rejecting the request
     * @return Success boolean
     */
    suspend fun rejectTransfer(id: String, reason: String): Result<Boolean>

    /**
     * Reverses an approved (completed) transfer.
     *
     * @param id Server-side transfer identifier
     * @param reason Justification for reversal
     * @return Success boolean
     */
    suspend fun reverseTransfer(id: String, reason: String): Result<Boolean>

    // ═══════════════════════════════════════════════════════════════
    //  Transfers & Withdrawals
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches a paginated list of transfers.
     *
     * @param status Optional filter by status
     * @param page Page number
     * @return Paginated transfer list
     */
    suspend fun getTransfers(status: String? = null, page: Int = 1): Result<AdminTransferPage>

    /**
     * Fetches a paginated list of withdrawals.
     *
     * @param status Optional filter by status
     * @param page Page number
     * @return Paginated withdrawal list
     */
    suspend fun getWithdrawals(status: String? = null, page: Int = 1): Result<AdminWithdrawalPage>

    /**
     * Fetches a paginated list of provider withdrawals.
     *
     * @param page Page number
     * @return Paginated provider-withdrawal list
     */
    suspend fun getProviderWithdrawals(page: Int = 1): Result<AdminProviderWithdrawalPage>

    /**
     * Rejects a pending withdrawal request.
     *
     * @param id Withdrawal request identifier
     * @param reason Reason for rejection
     * @return Success boolean
     */
    suspend fun rejectWithdrawal(id: String, reason: String): Result<Boolean>

    /**
     * Retries a failed withdrawal.
     *
     * @param id Withdrawal request identifier
     * @return Success boolean
     */
    suspend fun retryWithdrawal(id: String): Result<Boolean>

    // ═══════════════════════════════════════════════════════════════
    //  Broadcasting & Promotions
    // ═══════════════════════════════════════════════════════════════

    /**
     * Sends a push notification to users.
     *
     * @param title Notification title
     * @param body Notification message body
     * @param imageUrl Optional notification image URL
     * @param actionUrl Optional action URL
     * @param userIds Optional list of target user IDs
     * @param targetSegmentId Optional segment to target
     * @param scheduleAt Optional scheduled send time
     */
    suspend fun sendPushNotification(
        title: String, body: String, imageUrl: String? = null,
        actionUrl: String? = null, userIds: List<String>? = null,
        targetSegmentId: String? = null, scheduleAt: String? = null
    ): Result<Unit>

    /**
     * Fetches a list of active/inactive admin promotions.
     *
     * @return List of [AdminPromoEvent]
     */
    suspend fun getAdminPromos(): Result<List<AdminPromoEvent>>

    /**
     * Creates a new promotion campaign.
     *
     * @param name Promotion event name
     * @param description Description of promotion
     * @param multiplier Reward multiplier (e.g., 1.5)
     * @param startsAt Promotion start timestamp
     * @param endsAt Promotion end timestamp
     */
    suspend fun createAdminPromo(
        name: String, description: String, multiplier: Double,
        startsAt: String, endsAt: String
    ): Result<Unit>

    /**
     * Toggles a promotion campaign active state.
     *
     * @param promoId Server-side promotion event identifier
     * @return Updated active state boolean
     */
    suspend fun toggleAdminPromo(promoId: String): Result<Boolean>

    // ═══════════════════════════════════════════════════════════════
    //  Audit Logs
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches a paginated list of audit log events.
     *
     * @param adminId Optional filter by admin ID
     * @param action Optional filter by action string
     * @param resourceType Optional filter by resource category
     * @param page Page number
     * @return Paginated audit logs
     */
    suspend fun getAuditLog(
        adminId: String? = null, action: String? = null,
        resourceType: String? = null, dateFrom: String? = null,
        dateTo: String? = null, page: Int = 1
    ): Result<PaginatedAuditLog>

    // ═══════════════════════════════════════════════════════════════
    //  Admin Account Management
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches the currently logged-in admin's profile, role, and permissions.
     *
     * @return [AdminMe] with current admin state
     */
    suspend fun getAdminMe(): Result<AdminMe>

    /**
     * Fetches the list of all admins.
     *
     * @return List of [AdminInfo]
     */
    suspend fun getAdmins(): Result<List<AdminInfo>>

    /**
     * Fetches permission state and details for a specific admin.
     *
     * @param adminId Server-side admin identifier
     * @return [AdminInfo] details
     */
    suspend fun getAdminPermissions(adminId: String): Result<AdminInfo>

    /**
     * Grants a user admin privileges.
     *
     * @param userId Target user ID to promote
     * @param role Starting role
     * @param permissions Initial list of permissions to grant
     * @return Created [AdminInfo]
     */
    suspend fun createAdmin(userId: String, role: String, permissions: List<String>? = null): Result<AdminInfo>

    /**
     * Revokes admin privileges from an administrator.
     *
     * @param adminId Server-side admin user identifier
     */
    suspend fun deleteAdmin(adminId: String): Result<Unit>

    /**
     * Updates scoped permissions and role for an administrative account.
     *
     * @param adminId Server-side admin identifier
     * @param permissions List of active permission scope string keys
     * @param role New role assigned
     * @return Updated [AdminInfo]
     */
    suspend fun updateAdminPermissions(
        adminId: String, permissions: List<String>, role: String? = null
    ): Result<AdminInfo>

    // ═══════════════════════════════════════════════════════════════
    //  Admin Campaigns Moderation
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches a paginated list of campaigns for admin moderator review.
     *
     * @param status Optional filter by review status
     * @param page Page number
     * @return Paginated campaigns
     */
    suspend fun getAdminCampaigns(
        status: String? = null, page: Int = 1
    ): Result<PaginatedAdminCampaigns>

    /**
     * Fetches statistics for a specific campaign.
     *
     * @param campaignId Server-side campaign identifier
     * @return [AdminCampaignStats]
     */
    suspend fun getAdminCampaignStats(campaignId: String): Result<AdminCampaignStats>

    /**
     * Fetches campaign details.
     *
     * @param campaignId Server-side campaign identifier
     * @return [AdminCampaignDetail] details
     */
    suspend fun getAdminCampaignDetail(campaignId: String): Result<AdminCampaignDetail>

    /**
     * Fetches campaign review workflow events.
     *
     * @param campaignId Server-side campaign identifier
     * @return Campaign events
     */
    suspend fun getAdminCampaignEvents(campaignId: String): Result<List<AdminCampaignEvent>>

    /**
     * Fetches admin-only review notes for a campaign.
     *
     * @param campaignId Server-side campaign identifier
     * @param page Page number
     * @return Review notes
     */
    suspend fun getAdminCampaignNotes(
        campaignId: String,
        page: Int = 1
    ): Result<List<AdminCampaignReviewNote>>

    /**
     * Adds an admin-only note to a campaign review timeline.
     *
     * @param campaignId Server-side campaign identifier
     * @param note Review note text
     * @return Persisted campaign review note
     */
    suspend fun addAdminCampaignNote(
        campaignId: String,
        note: String
    ): Result<AdminCampaignReviewNote>

    /**
     * Approves a campaign.
     *
     * @param campaignId Target campaign identifier
     * @return Updated [AdminCampaignItem]
     */
    suspend fun approveCampaign(
        campaignId: String,
        idempotencyKey: String? = null
    ): Result<AdminCampaignItem>

    /**
     * Rejects a campaign.
     *
     * @param campaignId Target campaign identifier
     * @param reason Reason for campaign denial
     * @return Updated [AdminCampaignItem]
     */
    suspend fun rejectCampaign(
        campaignId: String,
        reason: String,
        idempotencyKey: String? = null
    ): Result<AdminCampaignItem>

    // ═══════════════════════════════════════════════════════════════
    //  Anti-Fraud Security
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches IP-based fraud statistics.
     */
    suspend fun getFraudIPStats(): AdminFraudIPStats

    /**
     * Fetches overall fraud statistics.
     */
    suspend fun getFraudStats(): AdminFraudStats

    /**
     * Fetches the list of hot IPs.
     */
    suspend fun getHotIPs(): List<AdminHotIP>

    /**
     * Unlike most calls here, this returns the model bare instead of wrapped in Result, as the
     * fraud calls above do. A failure can only surface as a thrown exception, so callers must
     * catch it rather than match on a Result.
     */
    suspend fun getSecuritySummary(): AdminSecuritySummary

    /**
     * The severity filter is optional and defaults to null. The return is a bare list, so the type
     * alone cannot tell an empty answer from a failure; a failure can only arrive by throwing.
     */
    suspend fun getSecurityAlerts(severity: String? = null): List<AdminSecurityAlert>

    /**
     * This returns bare, like the security calls, so errors reach the caller as exceptions.
     */
    suspend fun getInvestorStats(): AdminInvestorStats

    /**
     * Paging is page-numbered, starting at page 1 with 50 rows per page by default. The status
     * filter is optional. The page model comes back bare, so a failed load throws instead of
     * returning an empty page.
     */
    suspend fun getInvestorPositions(page: Int = 1, limit: Int = 50, status: String? = null): AdminInvestorPositionPage

    /**
     * The default page size is 30 here, not the 50 used by getInvestorPositions. A screen showing
     * both lists gets different page lengths unless it passes limit explicitly.
     */
    suspend fun getInvestorEarnings(page: Int = 1, limit: Int = 30): AdminInvestorEarningPage

    /**
     * The caller gets Result<Unit>, so success carries no data beyond the fact that the call went
     * through.
     */
    suspend fun forceLogoutUser(userId: String): Result<Unit>

    /**
     * reason has no default and must always be given. allowActive defaults to true, so a caller
     * that wants the call bounded by account state has to pass false explicitly.
     */
    suspend fun anonymizeUser(userId: String, reason: String, allowActive: Boolean = true): Result<Unit>

    /**
     * The Boolean is the answer to the access check, while a failed Result means the check itself
     * did not complete. These are separate cases, and a failure is not the same as false unless
     * the caller decides to treat it so.
     */
    suspend fun checkAdminAccess(): Result<Boolean>

    /**
     * section defaults to "general", so callers that omit it all log under that one label.
     */
    suspend fun trackDossierView(userId: String, section: String = "general"): Result<Unit>

    /**
     * The master password is passed as a plain String parameter.
     */
    suspend fun trustAdminDevice(masterPassword: String): Result<Unit>

    /**
     * Both the current and the new password are required; neither has a default.
     */
    suspend fun setMasterPassword(currentPassword: String, masterPassword: String): Result<Unit>

    // ═══════════════════════════════════════════════════════════════
    //  Support DM
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches messages from a support DM conversation.
     *
     * @param conversationId DM conversation identifier
     * @param limit Maximum number of messages to fetch (default 100)
     * @return List of admin DM messages
     */
    suspend fun getAdminDMMessages(
        conversationId: String, limit: Int = 100
    ): Result<List<AdminDMMessage>>

    /**
     * This list uses offset paging with limit 20 and offset 0, not the page numbers used
     * elsewhere. The next page starts at offset + limit, so with the defaults the offsets run 0,
     * 20, 40. All filters are optional and default to null.
     */
    suspend fun getSupportQueue(
        status: String? = null, priority: String? = null, assignedTo: String? = null,
        limit: Int = 20, offset: Int = 0
    ): Result<SupportQueueResult>

    /**
     * This returns a bare list, so a failure throws instead of coming back as a Result.
     */
    suspend fun getBlockedPartners(): List<AdminBlockedPartner>

    // ═══════════════════════════════════════════════════════════════
    //  Operations Dashboard
    // ═══════════════════════════════════════════════════════════════

    suspend fun getOpsOverview(): Result<AdminOpsOverview>

    // ═══════════════════════════════════════════════════════════════
    //  User Ledger & Balance Operations
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches the ledger (transaction history) for a user.
     *
     * @param userId Server-side user identifier
     * @param currency Optional currency code
     * @param page Page number
     * @return List of ledger entries
     */
    suspend fun getUserLedger(userId: String, currency: String? = null, page: Int = 1): Result<List<AdminLedgerEntry>>

    /**
     * Changes a user's balance directly (admin adjustment).
     *
     * @param userId Server-side user identifier
     * @param delta Amount to add (positive) or subtract (negative)
     * @param reason Reason for the adjustment
     */
    suspend fun changeUserBalance(userId: String, delta: Long, reason: String): Result<Unit>

    /**
     * Bans a user with a specified reason.
     *
     * @param userId Server-side user identifier
     * @param reason Reason for ban
     */
    suspend fun banUserWithReason(userId: String, reason: String): Result<Unit>

    /**
     * Credits an investor account.
     */
    suspend fun creditInvestorNative(userId: String, amount: Double, note: String)

    // ═══════════════════════════════════════════════════════════════
    //  Internal Notes
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches internal admin notes for a user.
     *
     * @param userId Server-side user identifier
     * @param page Page number
     * @return List of notes
     */
    suspend fun getUserNotes(userId: String, page: Int = 1): Result<List<AdminUserNote>>

    /**
     * Adds an internal admin note to a user.
     *
     * @param userId Server-side user identifier
     * @param note Note text
     * @return Created note
     */
    suspend fun addUserNote(userId: String, note: String): Result<AdminUserNote>

    // ═══════════════════════════════════════════════════════════════
    //  Referral Tree
    // ═══════════════════════════════════════════════════════════════

    /**
     * Fetches the referral tree for a user.
     *
     * @param userId Server-side user identifier
     * @param depth Tree depth
     * @return List of referral nodes
     */
    suspend fun getUserReferralTree(userId: String, depth: Int = 1): Result<List<AdminReferralNode>>

    // ═══════════════════════════════════════════════════════════════
    //  In-App Messages
    // ═══════════════════════════════════════════════════════════════

    suspend fun getMessages(
        isActive: Boolean? = null, messageType: String? = null,
        page: Int = 1
    ): Result<PaginatedMessages>

    /**
     * The single message is wrapped in Result, unlike the bare-returning security and investor
     * calls.
     */
    suspend fun getMessage(messageId: String): Result<InAppMessage>

    /**
     * Only title, body, messageType and targetType are required. The defaults are displayTrigger
     * "app_open", maxImpressionsPerUser 1, priority 5 and isDismissible true, so a minimal call
     * gets those values. targetSegmentId and targetUserIds are both optional and can be passed
     * together or not at all.
     */
    suspend fun createMessage(
        title: String, body: String, messageType: String, targetType: String,
        imageUrl: String? = null,
        primaryButtonText: String? = null, primaryButtonAction: String? = null,
        secondaryButtonText: String? = null, secondaryButtonAction: String? = null,
        displayTrigger: String = "app_open",
        targetSegmentId: String? = null, targetUserIds: List<String>? = null,
        triggerScreen: String? = null, triggerDelaySeconds: Int? = null,
        startAt: String? = null, endAt: String? = null,
        maxImpressionsPerUser: Int = 1, priority: Int = 5,
        isDismissible: Boolean = true
    ): Result<InAppMessage>

    /**
     * Every field except messageId is nullable and defaults to null, so any subset can be passed.
     * At this boundary an explicit null cannot be told apart from an omitted argument.
     */
    suspend fun updateMessage(
        messageId: String,
        title: String? = null, body: String? = null,
        isActive: Boolean? = null, startAt: String? = null,
        endAt: String? = null, priority: Int? = null
    ): Result<InAppMessage>

    /**
     * Success carries no data; the Result only reports whether the delete went through.
     */
    suspend fun deleteMessage(messageId: String): Result<Unit>

    /**
     * Paging is page-numbered and starts at page 1 by default.
     */
    suspend fun getPushHistory(page: Int = 1): Result<PaginatedPushHistory>

    // ═══════════════════════════════════════════════════════════════
    //  Segments
    // ═══════════════════════════════════════════════════════════════

    suspend fun getSegments(): Result<List<Segment>>

    /**
     * The segment is looked up by segmentId; the Result carries either the Segment or the failure.
     */
    suspend fun getSegment(segmentId: String): Result<Segment>

    /**
     * rules is an untyped list of maps, so nothing here checks keys or value types. The values are
     * Any, not Any?, so a rule map cannot hold null, unlike the metadata map in
     * sendAdminDMMessage. isDynamic defaults to true.
     */
    suspend fun createSegment(
        name: String, description: String? = null,
        rules: List<Map<String, Any>>, isDynamic: Boolean = true
    ): Result<Segment>

    /**
     * Unlike updateMessage, name and rules have no defaults, so every call must resend them. An
     * omitted isDynamic is passed as true and an omitted description as null, whatever the segment
     * held before.
     */
    suspend fun updateSegment(
        segmentId: String, name: String, description: String? = null,
        rules: List<Map<String, Any>>, isDynamic: Boolean = true
    ): Result<Segment>

    /**
     * Success carries no data; the Result only reports whether the delete went through.
     */
    suspend fun deleteSegment(segmentId: String): Result<Unit>

    /**
     * This takes only a segmentId, so the preview is for a saved segment and not for unsaved
     * rules.
     */
    suspend fun getSegmentPreview(segmentId: String): Result<SegmentPreview>

    // ═══════════════════════════════════════════════════════════════
    //  Analytics
    // ═══════════════════════════════════════════════════════════════

    suspend fun getEngagementAnalytics(period: String = "30d"): Result<EngagementAnalytics>
    /**
     * Like every analytics call with a period, this takes the period as a free-form String
     * defaulting to "30d"; nothing here checks its format.
     */
    suspend fun getUserAnalytics(period: String = "30d"): Result<UserAnalytics>
    suspend fun getRevenueBySource(period: String = "30d"): Result<RevenueBySource>
    suspend fun getRetentionAnalytics(period: String = "30d"): Result<RetentionAnalytics>
    suspend fun getTaskAnalytics(period: String = "30d"): Result<TaskAnalytics>
    suspend fun getNodeAnalytics(period: String = "30d"): Result<NodeAnalytics>
    /**
     * This defaults to the top 20 entries with type "all"; both are free values with no range
     * check at this boundary.
     */
    suspend fun getTopEarners(limit: Int = 20, type: String = "all"): Result<TopEarners>
    /**
     * This is the only analytics call here with no period parameter.
     */
    suspend fun getGeographicAnalytics(): Result<GeographicAnalytics>

    // ═══════════════════════════════════════════════════════════════
    //  Admin DM (direct messaging with users from admin panel)
    // ═══════════════════════════════════════════════════════════════

    suspend fun getMessagingAgents(): Result<List<MessagingAgent>>

    /**
     * Both ids are required. Success carries no data, so callers that need the new assignee must
     * read the conversation again.
     */
    suspend fun assignConversation(conversationId: String, agentId: String): Result<Unit>

    /**
     * status is a free-form String with no default and no check at this boundary.
     */
    suspend fun changeConversationStatus(conversationId: String, status: String): Result<Unit>

    /**
     * This returns the conversation, so the caller gets the conversationId that sendAdminDMMessage
     * needs.
     */
    suspend fun startAdminDM(userId: String): Result<AdminDMConversation>

    /**
     * clientMessageId is required with no default, so each send needs a caller-generated id.
     * messageType defaults to "text" and attachments to an empty list. metadata may be null as a
     * whole and its values may be null too. Success returns Unit, so the sent message itself is
     * not handed back.
     */
    suspend fun sendAdminDMMessage(
        conversationId: String, text: String, clientMessageId: String, messageType: String = "text",
        attachments: List<AdminDMMessageAttachmentInput> = emptyList(),
        metadata: Map<String, Any?>? = null, replyToMessageId: String? = null
    ): Result<Unit>
}
