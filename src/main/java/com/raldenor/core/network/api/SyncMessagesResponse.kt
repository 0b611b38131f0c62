/*
 * Message sync payload; events and nextEventId default to null, and Gson reads nextEventId from
 * next_event_id.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class SyncMessagesResponse(
    val messages: List<MessagingMessageDto>,
    val events: List<MessagingEventDto>? = null,
    @SerializedName("next_event_id")
    val nextEventId: Long? = null
)
