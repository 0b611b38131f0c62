/*
 * One queued support conversation; subject, assignee and last-message time may be null.
 */
package com.raldenor.domain.server.model

data class SupportQueueEntry(
    val id: String,
    val subject: String?,
    val supportStatus: String,
    val priority: String,
    val assignedTo: String?,
    val createdAt: String,
    val lastMessageAt: String?,
    val unreadCount: Int
)
