/*
 * Declares Room queries for the cached_orders table: batch upsert, a live list and one-shot
 * lookups.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedOrderEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedOrderDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<CachedOrderEntity>)

    /**
     * Newest updatedAt comes first; the Flow emits again after each change to cached_orders.
     */
    @Query("SELECT * FROM cached_orders ORDER BY updatedAt DESC")
    fun observe(): Flow<List<CachedOrderEntity>>

    @Query("SELECT * FROM cached_orders")
    suspend fun getAll(): List<CachedOrderEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM cached_orders WHERE id = :id")
    suspend fun getById(id: String): CachedOrderEntity?

    @Query("DELETE FROM cached_orders")
    suspend fun clear()
}
