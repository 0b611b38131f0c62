/*
 * Holds the admin operations screen state as one immutable value: the ops overview, tasks, the
 * admin campaign list, one campaign's review with its stats, events and notes, the admin list and
 * audit logs, with most sections carrying their own loading flag.
 */
package com.raldenor.feature.admin

import com.raldenor.domain.server.model.AdminOpsOverview

/**
 * Every field has a default, so OpsState() is an empty screen with nothing loading; as a data
 * class it is updated through copy, which leaves earlier instances unchanged.
 */
data class OpsState(
    val opsLoading: Boolean = false,
    val opsOverview: AdminOpsOverview? = null,
    val tasks: List<AdminTask> = emptyList(),
    val tasksLoading: Boolean = false,
    val taskFilter: TaskFilter = TaskFilter.ALL,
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
    val admins: List<AdminItem> = emptyList(),
    val adminsLoading: Boolean = false,
    val auditLogs: List<AuditLogItem> = emptyList(),
    val auditLogsLoading: Boolean = false,
)
