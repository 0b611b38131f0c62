/*
 * Gson model of one push notification in the history list, with its target, sent, delivered and
 * opened counts held as Long.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Only sentAt is nullable, and the unannotated fields use their property names as JSON keys.
 */
data class PushHistoryDto(
    val id: String,
    val title: String,
    val body: String,
    @SerializedName("target_type") val targetType: String,
    @SerializedName("target_count") val targetCount: Long,
    @SerializedName("sent_count") val sentCount: Long,
    @SerializedName("delivered_count") val deliveredCount: Long,
    @SerializedName("opened_count") val openedCount: Long,
    val status: String,
    @SerializedName("created_by") val createdBy: String,
    @SerializedName("sent_at") val sentAt: String?,
    @SerializedName("created_at") val createdAt: String,
)
