/*
 * Describes one queued outbox command as an immutable value; every field is val, so changes need
 * copy.
 */
package com.raldenor.feature.inbox

/**
 * Defaults describe a pending send-message command with no target message, emoji, reaction or edit
 * text.
 */
data class OutboxItemUi(
    val localId: String,
    val conversationId: String,
    val text: String,
    val attachmentUrls: List<String>,
    val clientMessageId: String,
    val createdAt: String,
    val commandType: OutboxCommandType = OutboxCommandType.SEND_MESSAGE,
    val messageId: String? = null,
    val emoji: String? = null,
    val addReaction: Boolean? = null,
    val newText: String? = null,
    val status: OutboxItemStatus = OutboxItemStatus.PENDING,
    val awaitingSentPersist: Boolean = false,
)
