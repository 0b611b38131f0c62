/*
 * Declares queries for an outbox of entries in outbox_entries, each tracked by a status string.
 * markSent sets SENT together with a server sequence and a send time, and cleanSent later purges
 * old SENT rows.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.OutboxEntryEntity

import kotlinx.coroutines.flow.Flow

/** Room DAO for outbox_entries. */
@Dao
interface OutboxEntryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: OutboxEntryEntity)

    /**
     * Sorted oldest first by createdAt, so pending entries come back in creation order.
     */
    @Query(
        "SELECT * FROM outbox_entries WHERE status = 'PENDING' ORDER BY createdAt ASC",
    )
    suspend fun getPendingEntries(): List<OutboxEntryEntity>

    @Query(
        "UPDATE outbox_entries SET status = :status WHERE localId = :localId",
    )
    suspend fun updateStatus(localId: String, status: String)

    @Query(
        "UPDATE outbox_entries SET status = 'SENT', serverSeq = :serverSeq, sentAt = :sentAt WHERE localId = :localId",
    )
    suspend fun markSent(localId: String, serverSeq: Long, sentAt: Long)

    @Query("SELECT COUNT(*) FROM outbox_entries WHERE status = 'PENDING'")
    fun observePendingCount(): Flow<Int>

    /**
     * Removes only SENT rows whose sentAt is before beforeMs; PENDING rows and rows with other
     * statuses stay.
     */
    @Query("DELETE FROM outbox_entries WHERE status = 'SENT' AND sentAt < :beforeMs")
    suspend fun cleanSent(beforeMs: Long)
}
