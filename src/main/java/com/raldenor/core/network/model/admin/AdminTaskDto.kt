/*
 * Describes one task record read from JSON with Gson, keeping assignment details, the requirements
 * object, attempt counts, the error message and lifecycle timestamps together in one immutable
 * value.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Keys without SerializedName, such as id and priority, must match the property names exactly;
 * status and every timestamp stay raw strings, with no parsing here.
 */
data class AdminTaskDto(
    val id: String,
    val type: String,
    val status: String,
    val priority: Int,
    @SerializedName("cost_credits") val costCredits: Int,
    @SerializedName("creator_id") val creatorId: String,
    @SerializedName("creator_email") val creatorEmail: String?,
    @SerializedName("assigned_node_id") val assignedNodeId: String?,
    @SerializedName("assigned_node_name") val assignedNodeName: String?,
    @SerializedName("requirements") val requirements: TaskRequirementsDto?,
    @SerializedName("attempts_count") val attemptsCount: Int,
    @SerializedName("max_attempts") val maxAttempts: Int,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("assigned_at") val assignedAt: String?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("completed_at") val completedAt: String?,
    @SerializedName("failed_at") val failedAt: String?
)
