/*
 * Holds one task as admins see it; nodeId, startedAt and completedAt may be null.
 */
package com.raldenor.feature.admin

data class AdminTask(
    val id: String,
    val type: String,
    val status: String,
    val nodeId: String?,
    val userId: String,
    val createdAt: Long,
    val startedAt: Long?,
    val completedAt: Long?,
    val costCredits: Int
)
