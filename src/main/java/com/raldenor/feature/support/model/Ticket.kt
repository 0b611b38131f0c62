/*
 * Holds one support ticket with its status, priority and timestamps, and message and attachment
 * lists that are empty by default.
 */
package com.raldenor.feature.support.model

import java.time.Instant

data class Ticket(
    val id: String,
    val subject: String,
    val description: String,
    val category: String,
    val status: TicketStatus,
    val priority: TicketPriority,
    val createdAt: Instant,
    val updatedAt: Instant,
    val messages: List<TicketMessage> = emptyList(),
    val attachments: List<Attachment> = emptyList()
)
