/*
 * Holds one user's record as shown to administrators: contact details, ban and risk state, credit
 * balances and totals, node and task counts, timestamps and a list of activity entries.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * Only six fields may be omitted: avatarUrl and anonymizedAt default to null, level to 1,
 * riskScore and fraudSignals to 0, and activities to an empty list; every other field must be
 * passed, even when null.
 */
data class AdminUser(
    val id: String,
    val email: String?,
    val phone: String?,
    val displayName: String?,
    val countryCode: String?,
    val avatarUrl: String? = null,
    val level: Int = 1,
    val riskScore: Int = 0,
    val fraudSignals: Int = 0,
    val isBanned: Boolean,
    val banReason: String?,
    val banExpiresAt: Instant?,
    val balanceCredits: Long,
    val totalEarnedCredits: Long,
    val totalSpentCredits: Long,
    val nodesCount: Int,
    val tasksCreated: Int,
    val tasksCompleted: Int,
    val lastActiveAt: Instant?,
    val anonymizedAt: Instant? = null,
    val createdAt: Instant,
    val updatedAt: Instant,
    val activities: List<AdminUserActivity> = emptyList()
)
