package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * One mutation from the sync feed; payload keys depend on eventType (e.g. message_id, emoji).
 */
data class MessagingEventDto(
    @SerializedName("event_type") val eventType: String,
    val payload: Map<String, Any?>? = null,
)
