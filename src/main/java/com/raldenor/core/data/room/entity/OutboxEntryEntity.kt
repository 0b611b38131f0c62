package com.raldenor.core.data.room.entity

/**
 * Callers supply localId through status; serverSeq defaults to 0 and sentAt to null.
 */
data class OutboxEntryEntity(
    val localId: String,
    val conversationId: String,
    val content: String,
    val clientMessageId: String,
    val createdAt: Long,
    val status: String,
    val serverSeq: Long = 0,
    val sentAt: Long? = null
)
