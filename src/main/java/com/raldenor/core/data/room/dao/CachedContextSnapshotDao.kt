/*
 * Keeps snapshots keyed by contextType in cached_context_snapshots. upsert inserts with replace on
 * conflict, and observe and getLatest read one type. getAll returns every stored type, markStale
 * flags a type without deleting it, and clear removes that type.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedContextSnapshotEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedContextSnapshotDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedContextSnapshotEntity)

    /**
     * Emits null while no snapshot of this type exists, and re-queries after writes to
     * cached_context_snapshots.
     */
    @Query("SELECT * FROM cached_context_snapshots WHERE contextType = :contextType")
    fun observe(contextType: String): Flow<CachedContextSnapshotEntity?>

    @Query("SELECT * FROM cached_context_snapshots WHERE contextType = :contextType")
    suspend fun getLatest(contextType: String): CachedContextSnapshotEntity?

    @Query("SELECT * FROM cached_context_snapshots")
    suspend fun getAll(): List<CachedContextSnapshotEntity>

    /**
     * Sets isStale to 1 and keeps the row, so a later read still returns the old data; an unknown
     * type updates nothing.
     */
    @Query("UPDATE cached_context_snapshots SET isStale = 1 WHERE contextType = :contextType")
    suspend fun markStale(contextType: String)

    @Query("DELETE FROM cached_context_snapshots WHERE contextType = :contextType")
    suspend fun clear(contextType: String)
}
