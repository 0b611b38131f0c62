/*
 * Models a direct-message request from one user to another within a conversation, carrying
 * optional intro text or image, a status and timestamps, with snake_case JSON keys mapped to
 * properties.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Status and timestamps stay raw strings and are not parsed here; respondedAt and the eight sender
 * and recipient profile fields default to null, so code can build this without them and readers
 * must handle their absence.
 */
data class DmRequestDto(
    val id: String,
    @SerializedName("conversation_id") val conversationId: String,
    @SerializedName("from_user_id") val fromUserId: String,
    @SerializedName("to_user_id") val toUserId: String,
    @SerializedName("intro_text") val introText: String?,
    @SerializedName("intro_image_url") val introImageUrl: String?,
    val status: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("responded_at") val respondedAt: String? = null,
    // Optional sender and recipient details
    @SerializedName("from_username") val fromUsername: String? = null,
    @SerializedName("from_avatar_url") val fromAvatarUrl: String? = null,
    @SerializedName("from_display_name") val fromDisplayName: String? = null,
    @SerializedName("from_level") val fromLevel: Int? = null,
    @SerializedName("to_username") val toUsername: String? = null,
    @SerializedName("to_avatar_url") val toAvatarUrl: String? = null,
    @SerializedName("to_display_name") val toDisplayName: String? = null,
    @SerializedName("to_level") val toLevel: Int? = null,
)
