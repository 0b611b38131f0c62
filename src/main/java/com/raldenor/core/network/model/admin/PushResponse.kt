/*
 * Gson model of a push send result with its target, sent and failed counts.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * scheduledAt and sentAt are nullable, so either decodes as null when it is absent.
 */
data class PushResponse(
    val id: String,
    val status: String,
    @SerializedName("target_count") val targetCount: Long,
    @SerializedName("sent_count") val sentCount: Long,
    @SerializedName("failed_count") val failedCount: Long,
    @SerializedName("scheduled_at") val scheduledAt: String?,
    @SerializedName("sent_at") val sentAt: String?,
    @SerializedName("created_at") val createdAt: String,
)
