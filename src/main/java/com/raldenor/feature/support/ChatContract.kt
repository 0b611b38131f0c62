package com.raldenor.feature.support

import com.raldenor.feature.support.model.TicketStatus
import java.time.Instant

/** Sample data for the chat previews. */
internal object ChatContract {
    fun mockState(): ChatState {
        val now = Instant.now()
        return ChatState(
            ticketId = "preview-ticket",
            ticketSubject = "Node is offline",
            ticketStatus = TicketStatus.IN_PROGRESS,
            messages = listOf(
                ChatMessage(
                    id = "1",
                    seq = 1,
                    content = "Welcome to RaldeNor Support! How can we help?",
                    senderType = SenderType.BOT,
                    timestamp = now.minusSeconds(600),
                    isRead = true,
                ),
                ChatMessage(
                    id = "2",
                    seq = 2,
                    content = "My node shows offline since this morning.",
                    senderType = SenderType.USER,
                    timestamp = now.minusSeconds(540),
                    status = MessageStatus.READ,
                    reactions = listOf(ChatReaction(emoji = "👍", count = 1, reacted = false)),
                ),
                ChatMessage(
                    id = "3",
                    seq = 3,
                    content = "Thanks, we are checking the relay logs for your device.",
                    senderType = SenderType.AGENT,
                    senderName = "Support Agent",
                    timestamp = now.minusSeconds(300),
                ),
                ChatMessage(
                    id = "4",
                    seq = 4,
                    content = "Here is a screenshot.",
                    senderType = SenderType.USER,
                    timestamp = now.minusSeconds(60),
                    status = MessageStatus.FAILED,
                ),
            ),
        )
    }
}
