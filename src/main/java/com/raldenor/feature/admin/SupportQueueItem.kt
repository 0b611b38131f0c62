/*
 * Holds one support ticket row: status, priority, optional subject and assignee, and an unread
 * message count.
 */
package com.raldenor.feature.admin

data class SupportQueueItem(
    val id: String,
    val subject: String?,
    val supportStatus: String,
    val priority: String,
    val assignedTo: String?,
    val createdAt: String,
    val lastMessageAt: String?,
    val unreadCount: Int,
)
