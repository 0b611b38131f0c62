/*
 * Room table of queued outgoing messages, each keyed by a local id and tracked through a status
 * string.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The status index speeds queries that filter by state; serverSeq starts at 0 and sentAt at null.
 */
@Entity(tableName = "outbox_entries", indices = [Index(value = ["status"], name = "idx_outbox_status")])
data class OutboxEntryEntity(
    @PrimaryKey val localId: String,
    val conversationId: String,
    val content: String,
    val clientMessageId: String,
    val createdAt: Long,
    val status: String,
    val serverSeq: Long = 0,
    val sentAt: Long? = null
)
