/*
 * Request body for sending a push notification. Only title, body and targetType lack defaults.
 * Nothing here links targetType to targetUserIds or targetSegmentId, so callers must fill the
 * matching field themselves.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SendPushRequest(
    val title: String,
    val body: String,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("action_url")
    val actionUrl: String? = null,
    @SerializedName("target_type")
    val targetType: PushTargetType,
    @SerializedName("target_user_ids")
    val targetUserIds: List<String>? = null,
    @SerializedName("target_segment_id")
    val targetSegmentId: String? = null,
    @SerializedName("schedule_at")
    val scheduleAt: String? = null,
    val data: Map<String, String>? = null,
)
