/*
 * Gson model of one support agent, mapping snake_case JSON keys to camelCase properties through
 * SerializedName.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SupportAgentStatus(
    @SerializedName("user_id")        val userId: Long,
    val email: String,
    val online: Boolean,
    @SerializedName("assigned_count") val assignedCount: Int,
)
