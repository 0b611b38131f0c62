/*
 * Immutable message record tied to its conversation through conversationId, with both a seq and a
 * createdAt value.
 */
package com.raldenor.shared.messaging.domain

data class Message(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val content: String,
    val clientMessageId: String,
    val seq: Long,
    val createdAt: Long,
)
