/*
 * Declares access to cached context snapshots keyed by a context-type string: one-shot latest
 * reads, flows for home, inbox and support, refreshes reported through Result, and checks or marks
 * for freshness.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.data.room.entity.CachedContextSnapshotEntity
import kotlinx.coroutines.flow.Flow

interface ContextSnapshotRepository {
    suspend fun getLatest(contextType: String): CachedContextSnapshotEntity?
    fun observeHome(): Flow<CachedContextSnapshotEntity?>
    fun observeInbox(): Flow<CachedContextSnapshotEntity?>
    fun observeSupport(): Flow<CachedContextSnapshotEntity?>
    suspend fun refresh(contextType: String): Result<Unit>
    suspend fun refreshAll(): Result<Unit>
    suspend fun isFresh(contextType: String): Boolean
    suspend fun markStale(contextType: String)
}
