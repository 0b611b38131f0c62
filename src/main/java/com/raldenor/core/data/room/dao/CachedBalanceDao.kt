/*
 * Caches one balance row, the one with id 1. upsert writes it, observe streams it (null when
 * absent), getLatest reads it once, and clear removes every row.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedBalanceEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedBalanceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedBalanceEntity)

    @Query("SELECT * FROM cached_balance WHERE id = 1")
    fun observe(): Flow<CachedBalanceEntity?>

    @Query("SELECT * FROM cached_balance WHERE id = 1")
    suspend fun getLatest(): CachedBalanceEntity?

    @Query("DELETE FROM cached_balance")
    suspend fun clear()
}
