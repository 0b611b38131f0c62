/*
 * Holds the capability flags of an admin account as Gson reads them from snake_case JSON keys, one
 * boolean per action across analytics, messaging, users, balance, nodes, tasks, referrals,
 * campaigns and admins.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so Kotlin emits no no-argument constructor and Gson builds the
 * object without running the constructor; a key missing from the JSON then leaves its flag false
 * rather than failing.
 */
data class AdminPermissionFlagsDto(
    @SerializedName("can_view_analytics") val canViewAnalytics: Boolean,
    @SerializedName("can_export_data") val canExportData: Boolean,
    @SerializedName("can_send_push") val canSendPush: Boolean,
    @SerializedName("can_send_modals") val canSendModals: Boolean,
    @SerializedName("can_send_to_groups") val canSendToGroups: Boolean,
    @SerializedName("can_send_to_all") val canSendToAll: Boolean,
    @SerializedName("can_view_users") val canViewUsers: Boolean,
    @SerializedName("can_edit_users") val canEditUsers: Boolean,
    @SerializedName("can_ban_users") val canBanUsers: Boolean,
    @SerializedName("can_manage_balance") val canManageBalance: Boolean,
    @SerializedName("can_view_nodes") val canViewNodes: Boolean,
    @SerializedName("can_kick_nodes") val canKickNodes: Boolean,
    @SerializedName("can_maintenance_nodes") val canMaintenanceNodes: Boolean,
    @SerializedName("can_view_tasks") val canViewTasks: Boolean,
    @SerializedName("can_cancel_tasks") val canCancelTasks: Boolean,
    @SerializedName("can_retry_tasks") val canRetryTasks: Boolean,
    @SerializedName("can_manage_referrals") val canManageReferrals: Boolean,
    @SerializedName("can_manage_campaigns") val canManageCampaigns: Boolean,
    @SerializedName("can_manage_admins") val canManageAdmins: Boolean,
)
