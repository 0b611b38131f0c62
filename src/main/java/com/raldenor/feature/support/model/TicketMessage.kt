package com.raldenor.feature.support.model

import java.time.Instant

/**
 * One message of a support ticket as the feature shows it. isFromAgent covers both agent and bot
 * senders (see mapper/SupportMapper.kt).
 */
data class TicketMessage(
    val id: String,
    val ticketId: String,
    val text: String,
    val isFromAgent: Boolean,
    val senderName: String,
    val timestamp: Instant,
    val attachments: List<Attachment> = emptyList(),
)
