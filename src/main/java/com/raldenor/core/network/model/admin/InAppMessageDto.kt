/*
 * Holds one in-app message as Gson reads it from JSON: its content, up to two buttons, targeting,
 * display trigger and schedule, impression and priority limits, and running counts of impressions,
 * clicks and dismissals. Type, target and trigger are kept as raw strings, so values outside the
 * related enums still parse.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Several keys list alternate names. When reading, Gson fills the property from whichever listed
 * key appears, and takes the last one read if more than one is present. When writing, it always
 * uses the first name, so a payload with action_url is written back as primary_button_action.
 */
data class InAppMessageDto(
    val id: String,
    val title: String,
    val body: String,
    @SerializedName("message_type") val messageType: String,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName(value = "primary_button_text",   alternate = ["primary_action_text",  "action_text"]) val primaryButtonText: String?,
    @SerializedName(value = "primary_button_action", alternate = ["primary_action_url",   "action_url"])  val primaryButtonAction: String?,
    @SerializedName(value = "secondary_button_text",   alternate = ["secondary_action_text"]) val secondaryButtonText: String?,
    @SerializedName(value = "secondary_button_action", alternate = ["secondary_action_url"])  val secondaryButtonAction: String?,
    @SerializedName("target_type") val targetType: String,
    @SerializedName("target_segment_id") val targetSegmentId: String?,
    @SerializedName(value = "display_trigger", alternate = ["display_type"]) val displayTrigger: String,
    @SerializedName("trigger_screen") val triggerScreen: String?,
    @SerializedName("trigger_delay_seconds") val triggerDelaySeconds: Int?,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("start_at") val startAt: String?,
    @SerializedName("end_at") val endAt: String?,
    @SerializedName("max_impressions_per_user") val maxImpressionsPerUser: Int,
    val priority: Int,
    @SerializedName("is_dismissible") val isDismissible: Boolean,
    @SerializedName("auto_close_seconds") val autoCloseSeconds: Int?,
    @SerializedName("impressions_count") val impressionsCount: Long,
    @SerializedName("clicks_count") val clicksCount: Long,
    @SerializedName("dismiss_count") val dismissCount: Long,
    @SerializedName("created_by") val createdBy: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
