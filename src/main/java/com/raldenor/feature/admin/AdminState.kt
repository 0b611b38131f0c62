/*
 * Holds the whole admin screen's UI state as one immutable value. It covers access and
 * permissions, section and tab navigation, ops counters, user, node and task lists, messaging and
 * the support inbox, analytics, managed messages, campaign review, investor, promo, security and
 * finance data, and the device-trust and master-password inputs. Every property is a val, so any
 * change produces a new instance through copy(). Data class equality then lets a consumer compare
 * two snapshots field by field. Most areas carry their own loading flag, so one section can load
 * while the others keep showing their last values.
 */
package com.raldenor.feature.admin

import com.raldenor.domain.server.model.AdminBlockedPartner
import com.raldenor.domain.server.model.AdminFinanceOverview
import com.raldenor.domain.server.model.AdminFraudIPStats
import com.raldenor.domain.server.model.AdminFraudStats
import com.raldenor.domain.server.model.AdminHotIP
import com.raldenor.domain.server.model.AdminInvestorEarningDomain
import com.raldenor.domain.server.model.AdminInvestorPositionDomain
import com.raldenor.domain.server.model.AdminInvestorStats
import com.raldenor.domain.server.model.AdminOpsOverview
import com.raldenor.domain.server.model.AdminPermissionFlags
import com.raldenor.domain.server.model.AdminPromoEvent
import com.raldenor.domain.server.model.AdminProviderWithdrawal
import com.raldenor.domain.server.model.AdminSecurityAlert
import com.raldenor.domain.server.model.AdminSecuritySummary
import com.raldenor.domain.server.model.AdminTransfer
import com.raldenor.domain.server.model.AdminWithdrawal

/**
 * The defaults describe the state before anything has loaded: isLoading is true, isAdmin is false,
 * permissions is null, availableSections holds only OPS, and every list is empty. Several numeric
 * form inputs are kept as raw Strings, such as createPriority "5", createMaxImpressionsPerUser
 * "1", createTriggerDelaySeconds "" and promoMultiplierInput "2.0". Any reader must therefore
 * parse them and handle empty or malformed text. selectedUserIds is a Set, so selecting the same
 * user twice keeps one entry. financePendingAction, financePendingItemId and
 * financePendingItemType are separate nullables, and nothing here keeps them in step, so a copy()
 * should set them together.
 */
data class AdminState(
    // Access
    val isLoading: Boolean = true,
    val isAdmin: Boolean = false,
    val permissions: AdminPermissionFlags? = null,

    // Section navigation
    val currentSection: AdminSection = AdminSection.OPS,
    val availableSections: List<AdminSection> = listOf(AdminSection.OPS),
    val moreSelectedTab: AdminTab? = null,
    val availableMoreTabs: List<AdminTab> = emptyList(),

    // Ops Dashboard
    val opsLoading: Boolean = false,
    val opsOverview: AdminOpsOverview? = null,
    val totalNodes: Int = 0,
    val activeNodes: Int = 0,
    val totalUsers: Int = 0,
    val activeUsers: Int = 0,
    val totalTasks: Int = 0,
    val pendingTasks: Int = 0,
    val completedTasks: Int = 0,
    val failedTasks: Int = 0,

    // Users
    val users: List<AdminUser> = emptyList(),
    val usersLoading: Boolean = false,
    val userSearchQuery: String = "",

    // Nodes
    val nodes: List<AdminNode> = emptyList(),
    val nodesLoading: Boolean = false,
    val nodeSearchQuery: String = "",
    val nodeStatusFilter: NodeStatusFilter = NodeStatusFilter.ALL,

    // Tasks
    val tasks: List<AdminTask> = emptyList(),
    val tasksLoading: Boolean = false,
    val taskFilter: TaskFilter = TaskFilter.ALL,

    // Messages
    val messageText: String = "",
    val messageTarget: MessageTarget = MessageTarget.ALL_USERS,
    val selectedUserIds: Set<String> = emptySet(),
    val isSendingMessage: Boolean = false,

    // Push enhancements
    val pushImageUrl: String = "",
    val pushActionUrl: String = "",
    val pushTargetSegmentId: String? = null,
    val pushScheduleAt: String = "",

    // Confirm dialog + recipient count preview + rate limit
    val showSendConfirmDialog: Boolean = false,
    val previewRecipientCount: Long = -1,
    val sendCooldownUntil: Long = 0L,

    // Messaging sub-tab
    val messagingSubTab: Int = 0,

    // Support Inbox
    val supportQueue: List<SupportQueueItem> = emptyList(),
    val supportQueueLoading: Boolean = false,
    val supportQueueTotal: Int = 0,
    val agents: List<SupportAgentItem> = emptyList(),
    val agentsLoading: Boolean = false,
    val selectedQueueFilter: String = "open",
    val assignDialogConversationId: String? = null,

    // DM inside Support Inbox context
    val dmTargetUserId: String = "",
    val dmConversationId: String = "",
    val dmDraftText: String = "",
    val dmMessages: List<AdminDMMessageItem> = emptyList(),
    val dmLoading: Boolean = false,
    val dmSending: Boolean = false,

    // Analytics
    val analyticsPeriod: String = "30d",
    val analyticsLoading: Boolean = false,
    val userAnalytics: UserAnalyticsData? = null,
    val nodeAnalytics: NodeAnalyticsData? = null,
    val taskAnalytics: TaskAnalyticsData? = null,
    val retentionData: RetentionData? = null,
    val engagementData: EngagementData? = null,
    val geographicData: GeographicData? = null,
    val revenueBySource: RevenueData? = null,
    val topEarners: List<TopEarnerData> = emptyList(),
    val revenueLoading: Boolean = false,
    val topEarnersLoading: Boolean = false,
    val revenuePeriod: String = "30d",

    // Managed Messages
    val managedMessages: List<ManagedMessage> = emptyList(),
    val managedMessagesLoading: Boolean = false,
    val showCreateMessageDialog: Boolean = false,
    val createMessageLoading: Boolean = false,

    // Create managed message form fields
    val createMessageTitle: String = "",
    val createMessageBody: String = "",
    val createMessageType: String = "modal",
    val createTargetType: String = "all",
    val createTargetSegmentId: String? = null,
    val createTargetUserIds: String = "",
    val createDisplayTrigger: String = "app_open",
    val createTriggerScreen: String = "",
    val createTriggerDelaySeconds: String = "",
    val createImageUrl: String = "",
    val createPrimaryButtonText: String = "",
    val createPrimaryButtonAction: String = "",
    val createSecondaryButtonText: String = "",
    val createSecondaryButtonAction: String = "",
    val createStartAt: String = "",
    val createEndAt: String = "",
    val createMaxImpressionsPerUser: String = "1",
    val createPriority: String = "5",
    val createIsDismissible: Boolean = true,

    // Segments
    val segments: List<SegmentItem> = emptyList(),
    val segmentsLoading: Boolean = false,

    // Admins
    val admins: List<AdminItem> = emptyList(),
    val adminsLoading: Boolean = false,

    // Audit Log
    val auditLogs: List<AuditLogItem> = emptyList(),
    val auditLogsLoading: Boolean = false,

    // Push History
    val pushHistory: List<PushHistoryItem> = emptyList(),
    val pushHistoryLoading: Boolean = false,

    // Campaign review
    val adminCampaigns: List<AdminCampaignListItem> = emptyList(),
    val adminCampaignsLoading: Boolean = false,
    val campaignStatusFilter: String? = null,
    val rejectDialogCampaignId: String? = null,
    val rejectReasonInput: String = "",
    val campaignDecisionKeys: Map<String, String> = emptyMap(),
    val selectedCampaignId: String? = null,
    val campaignReviewLoading: Boolean = false,
    val campaignReview: AdminCampaignReviewDetail? = null,
    val campaignReviewStats: AdminCampaignStatsUi? = null,
    val campaignReviewEvents: List<AdminCampaignEventUi> = emptyList(),
    val campaignReviewNotes: List<AdminCampaignNoteUi> = emptyList(),
    val campaignReviewNoteInput: String = "",

    // Investor Portal
    val investorStats: AdminInvestorStats? = null,
    val investorPositions: List<AdminInvestorPositionDomain> = emptyList(),
    val investorEarnings: List<AdminInvestorEarningDomain> = emptyList(),
    val investorPositionsLoading: Boolean = false,
    val investorEarningsLoading: Boolean = false,
    val investorStatsLoading: Boolean = false,
    val investorSubTab: Int = 0,

    // Promo Events
    val promos: List<AdminPromoEvent> = emptyList(),
    val promosLoading: Boolean = false,
    val showCreatePromoDialog: Boolean = false,
    val promoNameInput: String = "",
    val promoDescriptionInput: String = "",
    val promoMultiplierInput: String = "2.0",
    val promoStartsAtInput: String = "",
    val promoEndsAtInput: String = "",
    val promoTogglingId: String? = null,
    val promoCreating: Boolean = false,

    // Security tab
    val securitySummary: AdminSecuritySummary? = null,
    val securityAlerts: List<AdminSecurityAlert> = emptyList(),
    val hotIPs: List<AdminHotIP> = emptyList(),
    val fraudStats: AdminFraudStats? = null,
    val blockedPartners: List<AdminBlockedPartner> = emptyList(),
    val fraudIPStats: AdminFraudIPStats? = null,
    val securityLoading: Boolean = false,
    val fraudLoading: Boolean = false,
    val securitySubTab: Int = 0,
    val securityAlertFilter: String = "ALL",

    // Finance tab
    val financeOverview: AdminFinanceOverview? = null,
    val financeWithdrawals: List<AdminWithdrawal> = emptyList(),
    val financeWithdrawalFilter: String? = null,
    val financeTransfers: List<AdminTransfer> = emptyList(),
    val financeTransferFilter: String? = null,
    val financeProviderWithdrawals: List<AdminProviderWithdrawal> = emptyList(),
    val financeIsLoadingOverview: Boolean = false,
    val financeIsLoadingWithdrawals: Boolean = false,
    val financeIsLoadingTransfers: Boolean = false,
    val financeIsLoadingProviders: Boolean = false,
    val financeError: String? = null,
    val financeSuccess: String? = null,
    val financeSelectedWithdrawal: AdminWithdrawal? = null,
    val financeSelectedTransfer: AdminTransfer? = null,
    val financeShowRejectDialog: Boolean = false,
    val financeShowConfirmDialog: Boolean = false,
    val financePendingAction: String? = null,
    val financePendingItemId: String? = null,
    val financePendingItemType: String? = null,
    val financeRejectReason: String = "",
    val financeSubTab: Int = 0,

    // Device Trust
    val showDeviceTrust: Boolean = false,
    val deviceTrustLoading: Boolean = false,
    val deviceTrustError: DeviceTrustError? = null,
    val masterPasswordInput: String = "",

    // Master Password Setup
    val showSetMasterPassword: Boolean = false,
    val setMasterPasswordLoading: Boolean = false,
    val setMasterPasswordError: SetMasterPasswordError? = null,
    val currentPasswordInput: String = "",
    val newMasterPasswordInput: String = "",
)
