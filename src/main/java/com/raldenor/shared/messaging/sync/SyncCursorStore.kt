/*
 * Stores a sequence cursor per conversation, which can be read, updated or cleared; reading
 * returns null when no cursor is stored.
 */
package com.raldenor.shared.messaging.sync

interface SyncCursorStore {
    suspend fun getAfterSeq(conversationId: String): Long?
    suspend fun setAfterSeq(conversationId: String, seq: Long)
    suspend fun clearAfterSeq(conversationId: String)
}
