package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

// ─── Agents ──────────────────────────────────────────────────────────────────

data class AgentItemDto(
    val id: String,
    @SerializedName("user_id")             val userId: String,
    @SerializedName("display_name")        val displayName: String?,
    @SerializedName("is_online")           val isOnline: Boolean,
    @SerializedName("max_concurrent")      val maxConcurrent: Int,
    @SerializedName("active_conversations") val activeConversations: Int
)
