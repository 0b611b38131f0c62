/*
 * Holds one support ticket as Gson reads it, with SerializedName mapping snake_case keys to Kotlin
 * properties. Category, priority and status arrive as plain strings, and every timestamp stays an
 * unparsed string.
 */
package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

/**
 * Only id, userId, category, priority, status, subject, createdAt and updatedAt lack a null or
 * default value. When built from Kotlin, language defaults to "ru" and both counters default to
 * zero.
 */
data class TicketDto(
    val id: String,
    @SerializedName("user_id") val userId: String,
    val category: String,
    val subcategory: String? = null,
    val priority: String,
    val status: String,
    val subject: String,
    @SerializedName("assigned_agent_id") val assignedAgentId: String? = null,
    @SerializedName("assigned_agent_name") val assignedAgentName: String? = null,
    @SerializedName("first_response_at") val firstResponseAt: String? = null,
    @SerializedName("sla_deadline") val slaDeadline: String? = null,
    val language: String = "ru",
    @SerializedName("message_count") val messageCount: Int = 0,
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("last_message_at") val lastMessageAt: String? = null,
    @SerializedName("last_message_preview") val lastMessagePreview: String? = null,
    val metadata: Map<String, String>? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("resolved_at") val resolvedAt: String? = null,
    @SerializedName("closed_at") val closedAt: String? = null
)
