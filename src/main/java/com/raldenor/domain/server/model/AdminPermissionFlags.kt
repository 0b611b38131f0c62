/*
 * Holds one admin's permission set as a flat value object, with one Boolean per allowed action
 * across analytics, messaging, users, nodes, tasks, referrals, campaigns and admin management.
 */
package com.raldenor.domain.server.model

/**
 * As a data class, two flag sets compare equal only when every flag matches.
 */
data class AdminPermissionFlags(
    val canViewAnalytics: Boolean,
    val canExportData: Boolean,
    val canSendPush: Boolean,
    val canSendModals: Boolean,
    val canSendToGroups: Boolean,
    val canSendToAll: Boolean,
    val canViewUsers: Boolean,
    val canEditUsers: Boolean,
    val canBanUsers: Boolean,
    val canManageBalance: Boolean,
    val canViewNodes: Boolean,
    val canKickNodes: Boolean,
    val canMaintenanceNodes: Boolean,
    val canViewTasks: Boolean,
    val canCancelTasks: Boolean,
    val canRetryTasks: Boolean,
    val canManageReferrals: Boolean,
    val canManageCampaigns: Boolean,
    val canManageAdmins: Boolean,
)
