/*
 * Holds one user record for admin views, where lastSeenAt may be null. isAnonymized, avatarUrl,
 * level, riskScore and fraudSignals default to false, null, 1, 0 and 0, so callers may omit them.
 */
package com.raldenor.feature.admin

data class AdminUser(
    val id: String,
    val email: String,
    val username: String,
    val isActive: Boolean,
    val isAnonymized: Boolean = false,
    val nodesCount: Int,
    val totalCredits: Long,
    val createdAt: Long,
    val lastSeenAt: Long?,
    val avatarUrl: String? = null,
    val level: Int = 1,
    val riskScore: Int = 0,
    val fraudSignals: Int = 0
)
