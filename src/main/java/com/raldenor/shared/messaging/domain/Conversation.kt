/*
 * Immutable snapshot of a conversation: its participants, an optional latest message and its
 * update time.
 */
package com.raldenor.shared.messaging.domain

data class Conversation(
    val id: String,
    val type: ConversationType,
    val participantIds: List<String>,
    val lastMessage: Message?,
    val updatedAt: Long,
)
