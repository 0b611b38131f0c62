/*
 * Room queries over the pending_operations queue, whose rows carry a status of PENDING,
 * IN_PROGRESS, COMPLETED or FAILED. The selection queries return only PENDING rows, the mark calls
 * move a row between statuses, and the delete calls prune rows by status, age, merge key or count.
 */
package com.raldenor.core.offline.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingOperationDao {

    @Insert suspend fun insert(operation: PendingOperationEntity): Long

    @Update suspend fun update(operation: PendingOperationEntity)

    @Delete suspend fun delete(operation: PendingOperationEntity)

    @Query("SELECT * FROM pending_operations WHERE id = :id")
    suspend fun getById(id: Long): PendingOperationEntity?

    @Query(
        """SELECT * FROM pending_operations
           WHERE status = 'PENDING'
           ORDER BY priority DESC, created_at ASC
           LIMIT 1"""
    )
    /**
     * Highest priority first, then oldest: of (priority 1, created_at 100) and (priority 2,
     * created_at 200) it returns the second; null when nothing is PENDING.
     */
    suspend fun getNext(): PendingOperationEntity?

    @Query(
        """SELECT * FROM pending_operations
           WHERE status = 'PENDING'
           ORDER BY priority DESC, created_at ASC"""
    )
    suspend fun getAllPending(): List<PendingOperationEntity>

    @Query(
        """UPDATE pending_operations SET status = 'COMPLETED'
            WHERE id = :id"""
    )
    suspend fun markCompleted(id: Long)

    @Query(
        """UPDATE pending_operations SET status = 'FAILED', last_error = :error,
               retry_count = retry_count + 1
           WHERE id = :id"""
    )
    /**
     * FAILED rows are no longer returned by getNext; retry_count rises by one per call, from 2 to
     * 3 for example, and max_retries is not checked here.
     */
    suspend fun markFailed(id: Long, error: String?)

    @Query(
        """UPDATE pending_operations SET status = 'IN_PROGRESS'
            WHERE id = :id"""
    )
    suspend fun markInProgress(id: Long)

    @Query(
        """DELETE FROM pending_operations
            WHERE type = :type AND merge_key = :mergeKey
            AND status = 'PENDING'"""
    )
    /**
     * Rows whose merge_key is NULL never match, and IN_PROGRESS rows are kept.
     */
    suspend fun deleteByTypeAndMergeKey(type: String, mergeKey: String)

    @Query(
        """DELETE FROM pending_operations
            WHERE status = 'COMPLETED'"""
    )
    suspend fun deleteCompleted()

    @Query(
        """DELETE FROM pending_operations
            WHERE status = 'FAILED'"""
    )
    suspend fun deleteFailed()

    @Query(
        """DELETE FROM pending_operations
            WHERE created_at < :expirationTime"""
    )
    /**
     * Deletes rows of every status whose created_at is strictly below expirationTime.
     */
    suspend fun deleteExpired(expirationTime: Long)

    @Query(
        """UPDATE pending_operations SET status = 'PENDING'
            WHERE status = 'IN_PROGRESS'"""
    )
    /**
     * Puts every IN_PROGRESS row back to PENDING so the selection queries return it again.
     */
    suspend fun resetInProgress()

    @Query("SELECT COUNT(*) FROM pending_operations WHERE status = 'PENDING'")
    suspend fun getPendingCount(): Int

    @Query("SELECT COUNT(*) FROM pending_operations") suspend fun getTotalCount(): Int

    @Query(
        """SELECT * FROM pending_operations
           WHERE status = 'PENDING'
           ORDER BY priority DESC, created_at ASC"""
    )
    fun observePending(): Flow<List<PendingOperationEntity>>

    @Query("SELECT COUNT(*) FROM pending_operations WHERE status = 'PENDING'")
    fun observePendingCount(): Flow<Int>

    @Query(
        """SELECT * FROM pending_operations
            WHERE type = :type AND merge_key = :mergeKey
            AND status = 'PENDING' ORDER BY created_at DESC"""
    )
    /**
     * Newest first, unlike the other selection queries.
     */
    suspend fun getByTypeAndMergeKey(type: String, mergeKey: String): List<PendingOperationEntity>

    @Query(
        """DELETE FROM pending_operations WHERE id IN (
            SELECT id FROM pending_operations
            WHERE status = 'PENDING'
            ORDER BY created_at ASC
            LIMIT :count
        )"""
    )
    /**
     * Ignores priority; SQLite reads a negative LIMIT as no limit, so -1 deletes every PENDING row
     * and 0 deletes none.
     */
    suspend fun deleteOldest(count: Int)

    @Query("DELETE FROM pending_operations WHERE id = :id")
    suspend fun deleteById(id: Long)
}
