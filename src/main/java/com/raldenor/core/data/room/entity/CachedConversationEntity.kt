/*
 * Room row caching one conversation, keyed by its string id, with its last message preview and
 * unread count.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAt defaults to the epoch milliseconds at the moment the object is built.
 */
@Entity(tableName = "cached_conversations")
data class CachedConversationEntity(
    @PrimaryKey
    val id: String,
    val name: String? = null,
    val type: String,
    val lastMessageContent: String? = null,
    val lastMessageAt: Long? = null,
    val unreadCount: Int = 0,
    val updatedAt: Long = System.currentTimeMillis()
)
