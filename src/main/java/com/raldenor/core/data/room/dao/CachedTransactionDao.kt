package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldenor.core.data.room.entity.CachedTransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CachedTransactionDao {

    @Query("SELECT * FROM cached_transactions ORDER BY createdAt DESC")
    fun observe(): Flow<List<CachedTransactionEntity>>

    @Query("SELECT * FROM cached_transactions ORDER BY createdAt DESC")
    suspend fun getAll(): List<CachedTransactionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<CachedTransactionEntity>)

    /**
     * Keeps the maxCount newest rows by createdAt. Rows tied at the cutoff are kept or dropped in
     * no set order. 0 deletes everything, and a negative value means no limit in SQLite, so
     * nothing is deleted.
     */
    @Query("DELETE FROM cached_transactions WHERE id NOT IN (SELECT id FROM cached_transactions ORDER BY createdAt DESC LIMIT :maxCount)")
    suspend fun trimToLast(maxCount: Int = 50)

    @Query("DELETE FROM cached_transactions")
    suspend fun clear()
}
