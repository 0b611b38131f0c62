/*
 * Defines the JSON body for creating a message. Gson maps the camelCase properties to the
 * snake_case keys named in @SerializedName, while title, body and priority keep their own names.
 * With Gson's default settings, optional properties left null are left out of the JSON entirely.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Only title, body, messageType, targetType and displayTrigger must be passed. A minimal call also
 * sends maxImpressionsPerUser 1, priority 5 and isDismissible true from the defaults.
 */
data class CreateMessageRequest(
    val title: String,
    val body: String,
    @SerializedName("message_type")
    val messageType: MessageType,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("primary_button_text")
    val primaryButtonText: String? = null,
    @SerializedName("primary_button_action")
    val primaryButtonAction: String? = null,
    @SerializedName("secondary_button_text")
    val secondaryButtonText: String? = null,
    @SerializedName("secondary_button_action")
    val secondaryButtonAction: String? = null,
    @SerializedName("target_type")
    val targetType: MessageTargetType,
    @SerializedName("target_segment_id")
    val targetSegmentId: String? = null,
    @SerializedName("target_user_ids")
    val targetUserIds: List<String>? = null,
    @SerializedName("display_trigger")
    val displayTrigger: DisplayTrigger,
    @SerializedName("trigger_screen")
    val triggerScreen: String? = null,
    @SerializedName("trigger_delay_seconds")
    val triggerDelaySeconds: Int? = null,
    @SerializedName("start_at")
    val startAt: String? = null,
    @SerializedName("end_at")
    val endAt: String? = null,
    @SerializedName("max_impressions_per_user")
    val maxImpressionsPerUser: Int = 1,
    val priority: Int = 5,
    @SerializedName("is_dismissible")
    val isDismissible: Boolean = true
)
