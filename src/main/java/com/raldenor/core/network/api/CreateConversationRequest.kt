/*
 * Request body for creating a conversation, typed direct unless set; SerializedName maps camelCase
 * properties to snake_case JSON keys.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class CreateConversationRequest(
    val type: String = "direct",
    @SerializedName("participant_user_ids") val participantUserIds: List<String>,
    val subject: String? = null,
    @SerializedName("group_name") val groupName: String? = null
)
