/*
 * Immutable record of one support chat message, with its attachments, reactions, delivery status
 * and deletion fields.
 */
package com.raldenor.feature.support

import java.time.Instant

/**
 * Callers must supply id, content, senderType and timestamp; every other field defaults to an
 * unread, undeleted text message marked SENT.
 */
data class ChatMessage(
    val id: String,
    val seq: Long = 0L,
    val messageType: String = "text",
    val content: String,
    val attachments: List<ChatAttachment> = emptyList(),
    val reactions: List<ChatReaction> = emptyList(),
    val clientMessageId: String? = null,
    val senderType: SenderType,
    val timestamp: Instant,
    val isRead: Boolean = false,
    val status: MessageStatus = MessageStatus.SENT,
    val senderAvatarUrl: String? = null,
    val senderName: String? = null,
    val isDeleted: Boolean = false,
    val deletedAt: Instant? = null,
    val tombstoneText: String? = null
)
