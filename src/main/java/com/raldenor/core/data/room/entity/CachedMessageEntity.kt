/*
 * Room row caching one chat message, keyed by its string id and linked to its conversation through
 * conversationId.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The composite index on conversationId then serverSeq can serve queries for one conversation's
 * messages ordered by serverSeq, which defaults to 0.
 */
@Entity(tableName = "cached_messages", indices = [Index("conversationId", "serverSeq")])
data class CachedMessageEntity(
    @PrimaryKey
    val id: String,
    val conversationId: String,
    val senderName: String? = null,
    val content: String,
    val createdAt: Long,
    val serverSeq: Long = 0,
    val isOwn: Boolean = false
)
