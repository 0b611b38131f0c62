package com.raldenor.domain.support.model

import java.time.Instant

/**
 * 工单消息类型
 */
data class Message(
    val id: String,
    val ticketId: String,
    val senderType: SenderType,
    val senderId: String? = null,
    val senderName: String? = null,
    val senderAvatar: String? = null,
    val content: String,
    val contentType: String = "text",
    val attachments: List<Attachment>? = null,
    val isInternal: Boolean = false,
    val isRead: Boolean = false,
    val readAt: Instant? = null,
    val createdAt: Instant,
    val updatedAt: Instant? = null
)
