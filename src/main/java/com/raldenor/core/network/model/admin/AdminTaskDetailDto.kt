/*
 * Gson model of one task's admin detail: its status and priority, creator and assigned node, retry
 * counters with attempt history, untyped payload and result maps, and lifecycle timestamps kept as
 * strings.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminTaskDetailDto(
    val id: String,
    val type: String,
    val status: String,
    val priority: Int,
    val payload: Map<String, Any?>,
    @SerializedName("cost_credits") val costCredits: Int,
    @SerializedName("creator_id") val creatorId: String,
    @SerializedName("creator_email") val creatorEmail: String?,
    @SerializedName("assigned_node_id") val assignedNodeId: String?,
    @SerializedName("assigned_node_name") val assignedNodeName: String?,
    val requirements: TaskRequirementsDto?,
    @SerializedName("attempts_count") val attemptsCount: Int,
    @SerializedName("max_attempts") val maxAttempts: Int,
    @SerializedName("attempt_history") val attemptHistory: List<TaskAttemptDto>,
    val result: Map<String, Any?>?,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("duration_ms") val durationMs: Long?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("assigned_at") val assignedAt: String?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("completed_at") val completedAt: String?,
    @SerializedName("failed_at") val failedAt: String?,
)
