package com.raldenor.core.data.room.dao

import com.raldenor.core.data.room.entity.CachedConversationEntity

import kotlinx.coroutines.flow.Flow

interface CachedConversationDao {
    fun observe(): Flow<List<CachedConversationEntity>>

    /**
     * Returns null when no cached conversation has this id.
     */
    suspend fun getById(id: String): CachedConversationEntity?

    suspend fun upsert(entity: CachedConversationEntity)

    suspend fun upsertAll(items: List<CachedConversationEntity>)

    /**
     * Takes no key, unlike the snapshot clear.
     */
    suspend fun clear()

    suspend fun getAll(): List<CachedConversationEntity>

    suspend fun markRead(conversationId: String)
}
