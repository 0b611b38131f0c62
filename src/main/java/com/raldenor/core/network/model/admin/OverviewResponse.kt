package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

// ---------- Overview ----------

data class OverviewResponse(
    @SerializedName("total_users") val totalUsers: Long,
    @SerializedName("active_users_24h") val activeUsers24h: Long,
    @SerializedName("total_nodes") val totalNodes: Long,
    @SerializedName("online_nodes") val onlineNodes: Long,
    @SerializedName("tasks_today") val tasksToday: Long,
    @SerializedName("tasks_completed_today") val tasksCompletedToday: Long,
    @SerializedName("tasks_failed_today") val tasksFailedToday: Long,
    @SerializedName("credits_distributed_today") val creditsDistributedToday: Long,
    @SerializedName("avg_task_duration_ms") val avgTaskDurationMs: Long,
    @SerializedName("network_reliability_percent") val networkReliabilityPercent: Double,
    @SerializedName("updated_at") val updatedAt: String,
)
