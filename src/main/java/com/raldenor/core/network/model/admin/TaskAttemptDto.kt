/*
 * Describes one attempt at a task on a node, decoded by Gson from snake_case JSON keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay raw strings, and nodeName, errorMessage and endedAt are nullable, so the JSON
 * may omit them.
 */
data class TaskAttemptDto(
    @SerializedName("attempt_number") val attemptNumber: Int,
    @SerializedName("node_id") val nodeId: String,
    @SerializedName("node_name") val nodeName: String?,
    val status: String,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("started_at") val startedAt: String,
    @SerializedName("ended_at") val endedAt: String?
)
