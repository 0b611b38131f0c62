/*
 * Drops events when no ticket is open or when they name another conversation. An event without a
 * conversation id is treated as belonging to the current ticket.
 */
package com.raldenor.feature.support

import com.raldenor.core.common.util.Logger
import kotlinx.coroutines.flow.update

/**
 * Applies a realtime event to the current ticket. Typing changes update the state directly;
 * message events, newer event versions and unknown events trigger a full sync.
 */
internal suspend fun ChatViewModel.handleRealtimeEvent(event: SupportMessagingWebSocketClient.ServerEvent) {
    val ticketId = _state.value.ticketId ?: return
    if (event.conversationId != null && event.conversationId != ticketId) return

    // A missing version counts as 1. For example, version 2 skips the event switch and goes
    // straight to a sync.
    val version = event.eventVersion ?: 1
    if (version > 1) {
        Logger.w("Support WS unsupported event_version=${event.eventVersion} event=${event.event}; using sync fallback")
        syncViaMessagingV2(ticketId)
        return
    }

    when (event.event) {
        "typing.changed" -> {
            if (event.typing == true) {
                // The name is fixed and not read from the event; a typing value of false or null
                // clears the indicator.
                _state.update { it.copy(typingIndicatorName = "Support Agent") }
            } else {
                _state.update { it.copy(typingIndicatorName = null) }
            }
        }

        "receipt.updated",
        "message.created",
        "message.edited",
        "message.deleted",
        "reaction.added",
        "reaction.removed",
        "message.updated",
        -> {
            syncViaMessagingV2(ticketId)
        }

        else -> {
            Logger.w("Support WS unknown event=${event.event}; using sync fallback")
            syncViaMessagingV2(ticketId)
        }
    }
}
