package com.raldenor.domain.support.model

import java.time.Instant

/**
 * Support ticket model
 */
data class Ticket(
    val id: String,
    val userId: String,
    val category: String,
    val subcategory: String? = null,
    val priority: TicketPriority,
    val status: TicketStatus,
    val subject: String,
    val assignedAgentId: String? = null,
    val assignedAgentName: String? = null,
    val firstResponseAt: Instant? = null,
    val slaDeadline: Instant? = null,
    val language: String = "ru",
    val messageCount: Int = 0,
    val unreadCount: Int = 0,
    val lastMessageAt: Instant? = null,
    val lastMessagePreview: String? = null,
    val metadata: Map<String, String>? = null,
    val createdAt: Instant,
    val updatedAt: Instant,
    val resolvedAt: Instant? = null,
    val closedAt: Instant? = null
)
