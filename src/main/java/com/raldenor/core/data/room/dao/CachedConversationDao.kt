/*
 * Declares the queries for the cached_conversations table, which Room implements from these
 * annotations. observe and getAll both list conversations newest lastMessageAt first, and both
 * insert methods replace any row that collides on a key.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedConversationEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedConversationDao {
    @Query("SELECT * FROM cached_conversations ORDER BY lastMessageAt DESC")
    fun observe(): Flow<List<CachedConversationEntity>>

    @Query("SELECT * FROM cached_conversations WHERE id = :id")
    suspend fun getById(id: String): CachedConversationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedConversationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<CachedConversationEntity>)

    @Query("DELETE FROM cached_conversations")
    suspend fun clear()

    @Query("SELECT * FROM cached_conversations ORDER BY lastMessageAt DESC")
    suspend fun getAll(): List<CachedConversationEntity>

    /**
     * Resets only the unread counter. An unknown id updates no row.
     */
    @Query("UPDATE cached_conversations SET unreadCount = 0 WHERE id = :conversationId")
    suspend fun markRead(conversationId: String)
}
