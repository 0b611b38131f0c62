/*
 * Gson model of one conversation in the support queue; subject, assignee and last-message time may
 * be null, and status, priority and timestamps stay raw strings.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SupportQueueItemDto(
    val id: String,
    val subject: String?,
    @SerializedName("support_status") val supportStatus: String,
    val priority: String,
    @SerializedName("assigned_to")    val assignedTo: String?,
    @SerializedName("created_at")     val createdAt: String,
    @SerializedName("last_message_at") val lastMessageAt: String?,
    @SerializedName("unread_count")   val unreadCount: Int,
)
