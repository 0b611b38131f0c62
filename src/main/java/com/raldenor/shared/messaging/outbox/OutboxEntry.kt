/*
 * Immutable outgoing message queued in the outbox, keyed by localId and tracked through an
 * OutboxStatus.
 */
package com.raldenor.shared.messaging.outbox

data class OutboxEntry(
    val localId: String,
    val conversationId: String,
    val content: String,
    val clientMessageId: String,
    val createdAt: Long,
    val status: OutboxStatus,
)
