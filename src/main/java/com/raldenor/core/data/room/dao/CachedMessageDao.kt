/*
 * Declares the Room queries for cached chat messages, each scoped by conversationId except
 * clearAll; the generated CachedMessageDao_Impl runs them on the database and maps rows to
 * CachedMessageEntity.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedMessageEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedMessageDao {

    /**
     * Conflicting rows are replaced, so saving a batch again updates messages already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<CachedMessageEntity>)

    /**
     * The Flow runs the query again whenever cached_messages changes; messages sharing a serverSeq
     * are ordered by createdAt.
     */
    @Query("SELECT * FROM cached_messages WHERE conversationId = :conversationId ORDER BY serverSeq ASC, createdAt ASC")
    fun observeByConversation(conversationId: String): Flow<List<CachedMessageEntity>>

    @Query("SELECT * FROM cached_messages WHERE conversationId = :conversationId ORDER BY serverSeq ASC, createdAt ASC")
    suspend fun getByConversation(conversationId: String): List<CachedMessageEntity>

    /**
     * Other conversations keep their messages; clearAll empties the whole table.
     */
    @Query("DELETE FROM cached_messages WHERE conversationId = :conversationId")
    suspend fun deleteByConversation(conversationId: String)

    /** Keep only the most recent [maxCount] messages per conversation. */
    @Query("DELETE FROM cached_messages WHERE conversationId = :conversationId AND id NOT IN (SELECT id FROM cached_messages WHERE conversationId = :conversationId ORDER BY serverSeq DESC LIMIT :maxCount)")
    suspend fun trimConversation(conversationId: String, maxCount: Int = 100)

    @Query("DELETE FROM cached_messages")
    suspend fun clearAll()
}
