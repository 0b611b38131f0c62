package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * A messaging conversation as listed or created. type is "direct", "group" or "support".
 */
data class MessagingConversationDto(
    val id: String,
    val type: String,
    /** A support conversation's ticket status ("open" … "closed"). */
    val status: String? = null,
    val subject: String? = null,
    @SerializedName("group_name") val groupName: String? = null,
    val participants: List<MessagingParticipantDto>? = null,
    @SerializedName("last_message") val lastMessage: MessagingMessageDto? = null,
    @SerializedName("unread_count") val unreadCount: Long = 0,
    @SerializedName("last_activity_at") val lastActivityAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
