/*
 * Describes one in-app message as read from JSON by Gson, binding snake_case keys to camelCase
 * properties; several button and trigger fields also accept older key names.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Gson accepts a key listed in alternate only when reading JSON; when writing, it always uses the
 * value name, so a primary_action_url key comes back out as primary_button_action.
 */
data class ActiveMessageDto(
    val id: String,
    val title: String,
    val body: String,
    @SerializedName("message_type") val messageType: String,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName(value = "primary_button_text", alternate = ["primary_action_text", "action_text"]) val primaryButtonText: String?,
    @SerializedName(value = "primary_button_action", alternate = ["primary_action_url", "action_url"]) val primaryButtonAction: String?,
    @SerializedName(value = "secondary_button_text", alternate = ["secondary_action_text"]) val secondaryButtonText: String?,
    @SerializedName(value = "secondary_button_action", alternate = ["secondary_action_url"]) val secondaryButtonAction: String?,
    @SerializedName(value = "display_trigger", alternate = ["display_type"]) val displayTrigger: String,
    @SerializedName("trigger_screen") val triggerScreen: String?,
    @SerializedName("trigger_delay_seconds") val triggerDelaySeconds: Int?,
    val priority: Int,
    @SerializedName("is_dismissible") val isDismissible: Boolean,
    @SerializedName("auto_close_seconds") val autoCloseSeconds: Int?,
)
