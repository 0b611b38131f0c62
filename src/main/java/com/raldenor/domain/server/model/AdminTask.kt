/*
 * Immutable value holder for one task: who owns it, the optional node it is assigned to, its
 * payload and result maps, retry counters and lifecycle timestamps.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * Status and taskType are plain strings, so nothing here limits their values; nodeId and every
 * stage timestamp except createdAt and updatedAt may be null.
 */
data class AdminTask(
    val id: String,
    val userId: String,
    val nodeId: String?,
    val status: String,
    val taskType: String,
    val priority: Int,
    val payload: Map<String, Any?>,
    val result: Map<String, Any?>?,
    val failureReason: String?,
    val creditsReward: Long,
    val estimatedDurationMs: Long,
    val actualDurationMs: Long?,
    val maxRetries: Int,
    val currentRetry: Int,
    val assignedAt: Instant?,
    val startedAt: Instant?,
    val completedAt: Instant?,
    val failedAt: Instant?,
    val createdAt: Instant,
    val updatedAt: Instant
)
