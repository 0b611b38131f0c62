/*
 * Presents the whole admin repository as a facade that forwards every call, arguments unchanged
 * and in order, to one of ten helper objects grouped by area. All ten helpers are built from the
 * same AdminApi. Only the core helper also gets the device-id and integrity-token providers, so
 * access, master-password and device-trust calls run through it. Nothing here catches exceptions,
 * validates arguments or transforms results: errors and values from a helper reach the caller as
 * they are. Most overrides are expression-bodied with inferred return types, so changing a
 * helper's return type changes this class's signatures, and they must still match AdminRepository
 * or compilation fails.
 */
package com.raldenor.data.server.repository

import com.raldenor.core.data.integrity.IntegrityTokenProvider
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.domain.server.model.AdminDMMessageAttachmentInput
import com.raldenor.domain.server.repository.AdminRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means a component that honors it hands every AdminRepository consumer this one
 * instance, and with it one set of helpers.
 */
@Singleton
class AdminRepositoryImpl @Inject constructor(
    adminApi: AdminApi,
    deviceIdProvider: DeviceIdProvider,
    integrityTokenProvider: IntegrityTokenProvider
) : AdminRepository {

    /**
     * The only helper given device identity and integrity tokens, so any new call that needs
     * either must be added to this helper rather than to the others.
     */
    private val core = AdminCoreImpl(adminApi, deviceIdProvider, integrityTokenProvider)
    /**
     * Besides user calls, this helper also serves the node and task calls further down. Moving
     * those means changing these routes, not the ops helper.
     */
    private val users = AdminUsersImpl(adminApi)
    private val analytics = AdminAnalyticsImpl(adminApi)
    private val messaging = AdminMessagingImpl(adminApi)
    /**
     * Also serves getAuditLog below, even though audit entries are not limited to campaigns.
     */
    private val campaigns = AdminCampaignsImpl(adminApi)
    /**
     * Serves admin-account management, the support queue, conversation assignment and admin direct
     * messages.
     */
    private val ops = AdminOpsImpl(adminApi)
    private val finance = AdminFinanceImpl(adminApi)
    private val investor = AdminInvestorImpl(adminApi)
    private val security = AdminSecurityImpl(adminApi)
    private val promo = AdminPromoImpl(adminApi)

    /**
     * Expression body: the override's return type is whatever core.getAdminMe() is inferred to
     * return.
     */
    override suspend fun getAdminMe() = core.getAdminMe()

    override suspend fun getOpsOverview() = core.getOpsOverview()

    override suspend fun checkAdminAccess() = core.checkAdminAccess()

    /**
     * Current password comes first and the new master password second. Both are String, so
     * swapping them here would still compile but send the wrong values.
     */
    override suspend fun setMasterPassword(currentPassword: String, masterPassword: String) = core.setMasterPassword(currentPassword, masterPassword)

    override suspend fun trustAdminDevice(masterPassword: String) = core.trustAdminDevice(masterPassword)

    override suspend fun getDashboardStats() = core.getDashboardStats()

    /**
     * A null search is passed through as null. The page number is forwarded without any bounds
     * check at this layer.
     */
    override suspend fun getUsers(search: String?, page: Int) = users.getUsers(search, page)

    override suspend fun toggleUser(userId: String, active: Boolean, reason: String) = users.toggleUser(userId, active, reason)

    override suspend fun banUserWithReason(userId: String, reason: String) = users.banUserWithReason(userId, reason)

    override suspend fun forceLogoutUser(userId: String) = users.forceLogoutUser(userId)

    override suspend fun getUserById(userId: String) = users.getUserById(userId)

    /**
     * A null currency is forwarded unchanged, leaving its meaning to the helper and the server.
     */
    override suspend fun getUserLedger(userId: String, currency: String?, page: Int) = users.getUserLedger(userId, currency, page)

    override suspend fun getUserReferralTree(userId: String, depth: Int) = users.getUserReferralTree(userId, depth)

    override suspend fun getUserNotes(userId: String, page: Int) = users.getUserNotes(userId, page)

    override suspend fun addUserNote(userId: String, note: String) = users.addUserNote(userId, note)

    /**
     * allowActive is forwarded as given. Whether active users may be anonymized is decided past
     * this layer.
     */
    override suspend fun anonymizeUser(userId: String, reason: String, allowActive: Boolean) =
        users.anonymizeUser(userId, reason, allowActive)

    override suspend fun trackDossierView(userId: String, section: String) = users.trackDossierView(userId, section)

    /**
     * delta is signed and unchecked here. For example, -500 reaches the helper as -500, so the
     * sign alone carries the direction of the change.
     */
    override suspend fun changeUserBalance(userId: String, delta: Long, reason: String) =
        users.changeUserBalance(userId, delta, reason)

    /**
     * Node queries go through the users helper, not ops. Null status and search are forwarded as
     * null.
     */
    override suspend fun getNodes(status: String?, search: String?, page: Int) = users.getNodes(status, search, page)

    override suspend fun disconnectNode(nodeId: String) = users.disconnectNode(nodeId)

    override suspend fun getNodeById(nodeId: String) = users.getNodeById(nodeId)

    override suspend fun getTasks(status: String?, page: Int) = users.getTasks(status, page)

    override suspend fun cancelTask(taskId: String) = users.cancelTask(taskId)

    override suspend fun retryTask(taskId: String) = users.retryTask(taskId)

    override suspend fun getTaskById(taskId: String) = users.getTaskById(taskId)

    override suspend fun getUserAnalytics(period: String) = analytics.getUserAnalytics(period)

    override suspend fun getNodeAnalytics(period: String) = analytics.getNodeAnalytics(period)

    override suspend fun getTaskAnalytics(period: String) = analytics.getTaskAnalytics(period)

    override suspend fun getRetentionAnalytics(period: String) = analytics.getRetentionAnalytics(period)

    override suspend fun getEngagementAnalytics(period: String) = analytics.getEngagementAnalytics(period)

    override suspend fun getGeographicAnalytics() = analytics.getGeographicAnalytics()

    override suspend fun getRevenueBySource(period: String) = analytics.getRevenueBySource(period)

    /**
     * limit and type reach the helper unbounded and unvalidated.
     */
    override suspend fun getTopEarners(limit: Int, type: String) = analytics.getTopEarners(limit, type)

    /**
     * Targeting arguments are all nullable. This layer does not require userIds or targetSegmentId
     * to be set, nor check that scheduleAt parses.
     */
    override suspend fun sendPushNotification(
        title: String,
        body: String,
        imageUrl: String?,
        actionUrl: String?,
        userIds: List<String>?,
        targetSegmentId: String?,
        scheduleAt: String?
    ) = messaging.sendPushNotification(title, body, imageUrl, actionUrl, userIds, targetSegmentId, scheduleAt)

    override suspend fun getPushHistory(page: Int) = messaging.getPushHistory(page)

    /**
     * The nineteen arguments are passed positionally. Many neighbors share the type String? (for
     * example, the two button-text/action pairs), so the call must list them in exactly the
     * helper's parameter order: a swap compiles and silently sends the wrong fields.
     */
    override suspend fun createMessage(
        title: String,
        body: String,
        messageType: String,
        targetType: String,
        imageUrl: String?,
        primaryButtonText: String?,
        primaryButtonAction: String?,
        secondaryButtonText: String?,
        secondaryButtonAction: String?,
        displayTrigger: String,
        targetSegmentId: String?,
        targetUserIds: List<String>?,
        triggerScreen: String?,
        triggerDelaySeconds: Int?,
        startAt: String?,
        endAt: String?,
        maxImpressionsPerUser: Int,
        priority: Int,
        isDismissible: Boolean
    ) = messaging.createMessage(
        title, body, messageType, targetType, imageUrl, primaryButtonText,
        primaryButtonAction, secondaryButtonText, secondaryButtonAction,
        displayTrigger, targetSegmentId, targetUserIds, triggerScreen,
        triggerDelaySeconds, startAt, endAt, maxImpressionsPerUser, priority, isDismissible
    )

    /**
     * A null isActive or messageType is forwarded as null rather than replaced with a default.
     */
    override suspend fun getMessages(isActive: Boolean?, messageType: String?, page: Int) =
        messaging.getMessages(isActive, messageType, page)

    override suspend fun getMessage(messageId: String) = messaging.getMessage(messageId)

    /**
     * Every field except messageId is nullable and forwarded as is. The repository itself does not
     * skip null fields or fill them in.
     */
    override suspend fun updateMessage(
        messageId: String,
        title: String?,
        body: String?,
        isActive: Boolean?,
        startAt: String?,
        endAt: String?,
        priority: Int?
    ) = messaging.updateMessage(messageId, title, body, isActive, startAt, endAt, priority)

    override suspend fun deleteMessage(messageId: String) = messaging.deleteMessage(messageId)

    /**
     * Rules are passed as a list of loosely typed maps. No schema is checked here, so malformed
     * rules surface only from the helper or the server.
     */
    override suspend fun createSegment(
        name: String,
        description: String?,
        rules: List<Map<String, Any>>,
        isDynamic: Boolean
    ) = messaging.createSegment(name, description, rules, isDynamic)

    override suspend fun getSegments() = messaging.getSegments()

    override suspend fun getSegment(segmentId: String) = messaging.getSegment(segmentId)

    /**
     * Takes the same argument shape as createSegment plus segmentId. Name is required here as
     * well, not optional.
     */
    override suspend fun updateSegment(
        segmentId: String,
        name: String,
        description: String?,
        rules: List<Map<String, Any>>,
        isDynamic: Boolean
    ) = messaging.updateSegment(segmentId, name, description, rules, isDynamic)

    override suspend fun deleteSegment(segmentId: String) = messaging.deleteSegment(segmentId)

    override suspend fun getSegmentPreview(segmentId: String) = messaging.getSegmentPreview(segmentId)

    override suspend fun getAdmins() = ops.getAdmins()

    /**
     * A null permissions list is forwarded as null, distinct from an empty list.
     */
    override suspend fun createAdmin(userId: String, role: String, permissions: List<String>?) =
        ops.createAdmin(userId, role, permissions)

    override suspend fun getAdminPermissions(adminId: String) = ops.getAdminPermissions(adminId)

    override suspend fun updateAdminPermissions(adminId: String, permissions: List<String>, role: String?) =
        ops.updateAdminPermissions(adminId, permissions, role)

    override suspend fun deleteAdmin(adminId: String) = ops.deleteAdmin(adminId)

    override suspend fun getAdminCampaigns(status: String?, page: Int) =
        campaigns.getAdminCampaigns(status, page)

    /**
     * The idempotency key may be null and is forwarded unchanged. Reusing one non-null key across
     * retries is the caller's responsibility.
     */
    override suspend fun approveCampaign(campaignId: String, idempotencyKey: String?) =
        campaigns.approveCampaign(campaignId, idempotencyKey)

    override suspend fun rejectCampaign(campaignId: String, reason: String, idempotencyKey: String?) =
        campaigns.rejectCampaign(campaignId, reason, idempotencyKey)

    override suspend fun getAdminCampaignDetail(campaignId: String) = campaigns.getAdminCampaignDetail(campaignId)

    override suspend fun getAdminCampaignEvents(campaignId: String) = campaigns.getAdminCampaignEvents(campaignId)

    override suspend fun getAdminCampaignStats(campaignId: String) = campaigns.getAdminCampaignStats(campaignId)

    override suspend fun getAdminCampaignNotes(campaignId: String, page: Int) =
        campaigns.getAdminCampaignNotes(campaignId, page)

    override suspend fun addAdminCampaignNote(campaignId: String, note: String) =
        campaigns.addAdminCampaignNote(campaignId, note)

    /**
     * Five nullable filters and a page, all forwarded positionally to the campaigns helper.
     * dateFrom and dateTo are adjacent Strings, so their order matters.
     */
    override suspend fun getAuditLog(
        adminId: String?,
        action: String?,
        resourceType: String?,
        dateFrom: String?,
        dateTo: String?,
        page: Int
    ) = campaigns.getAuditLog(adminId, action, resourceType, dateFrom, dateTo, page)

    override suspend fun getFinanceOverview() = finance.getFinanceOverview()

    override suspend fun getWithdrawals(status: String?, page: Int) = finance.getWithdrawals(status, page)

    /**
     * Withdrawal and transfer ids are forwarded as given, with the reason text unchanged.
     */
    override suspend fun rejectWithdrawal(id: String, reason: String) = finance.rejectWithdrawal(id, reason)

    override suspend fun retryWithdrawal(id: String) = finance.retryWithdrawal(id)

    override suspend fun getTransfers(status: String?, page: Int) = finance.getTransfers(status, page)

    override suspend fun approveTransfer(id: String) = finance.approveTransfer(id)

    override suspend fun rejectTransfer(id: String, reason: String) = finance.rejectTransfer(id, reason)

    override suspend fun reverseTransfer(id: String, reason: String) = finance.reverseTransfer(id, reason)

    override suspend fun getProviderWithdrawals(page: Int) = finance.getProviderWithdrawals(page)

    override suspend fun getInvestorStats() = investor.getInvestorStats()

    /**
     * page comes before limit here but after status in the helper call order shown. The positional
     * order must stay aligned with the helper.
     */
    override suspend fun getInvestorPositions(page: Int, limit: Int, status: String?) =
        investor.getInvestorPositions(page, limit, status)

    override suspend fun getInvestorEarnings(page: Int, limit: Int) = investor.getInvestorEarnings(page, limit)

    /**
     * Block body, so this override returns Unit whatever the helper call yields. A failure still
     * propagates because nothing is caught.
     */
    override suspend fun creditInvestorNative(userId: String, amount: Double, note: String) {
        investor.creditInvestorNative(userId, amount, note)
    }

    override suspend fun getSecuritySummary() = security.getSecuritySummary()

    /**
     * A null severity is forwarded as null.
     */
    override suspend fun getSecurityAlerts(severity: String?) = security.getSecurityAlerts(severity)

    override suspend fun getHotIPs() = security.getHotIPs()

    override suspend fun getFraudStats() = security.getFraudStats()

    override suspend fun getBlockedPartners() = security.getBlockedPartners()

    override suspend fun getFraudIPStats() = security.getFraudIPStats()

    /**
     * Paged by limit and offset rather than page number. For example, limit 20 with offset 40 asks
     * for items 41 through 60.
     */
    override suspend fun getSupportQueue(
        status: String?,
        priority: String?,
        assignedTo: String?,
        limit: Int,
        offset: Int
    ) = ops.getSupportQueue(status, priority, assignedTo, limit, offset)

    /**
     * conversationId comes before agentId. Both are String, so their order here must match the
     * helper's.
     */
    override suspend fun assignConversation(conversationId: String, agentId: String) =
        ops.assignConversation(conversationId, agentId)

    override suspend fun changeConversationStatus(conversationId: String, status: String) =
        ops.changeConversationStatus(conversationId, status)

    override suspend fun getMessagingAgents() = ops.getMessagingAgents()

    override suspend fun startAdminDM(userId: String) = ops.startAdminDM(userId)

    /**
     * limit is forwarded without a bounds check.
     */
    override suspend fun getAdminDMMessages(conversationId: String, limit: Int) =
        ops.getAdminDMMessages(conversationId, limit)

    /**
     * text and clientMessageId are adjacent Strings, as are messageType and replyToMessageId by
     * type, so positional order must match the helper. metadata may be null, while attachments is
     * a non-null list that may be empty.
     */
    override suspend fun sendAdminDMMessage(
        conversationId: String,
        text: String,
        clientMessageId: String,
        messageType: String,
        attachments: List<AdminDMMessageAttachmentInput>,
        metadata: Map<String, Any?>?,
        replyToMessageId: String?
    ) = ops.sendAdminDMMessage(conversationId, text, clientMessageId, messageType, attachments, metadata, replyToMessageId)

    override suspend fun getAdminPromos() = promo.getAdminPromos()

    /**
     * startsAt precedes endsAt and both are Strings. This layer does not check that they are
     * ordered or that multiplier is positive.
     */
    override suspend fun createAdminPromo(
        name: String,
        description: String,
        multiplier: Double,
        startsAt: String,
        endsAt: String
    ) = promo.createAdminPromo(name, description, multiplier, startsAt, endsAt)

    /**
     * Toggling sends only the id, so the resulting state depends on the promo's current state on
     * the server.
     */
    override suspend fun toggleAdminPromo(promoId: String) = promo.toggleAdminPromo(promoId)
}
