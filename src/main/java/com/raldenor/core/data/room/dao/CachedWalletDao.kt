/*
 * Declares the Room queries for one cached wallet row: upsert replaces a conflicting row, observe
 * streams the row with id 1 or null, and clear deletes all rows.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldenor.core.data.room.entity.CachedWalletEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CachedWalletDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedWalletEntity)

    @Query("SELECT * FROM cached_wallet WHERE id = 1")
    fun observe(): Flow<CachedWalletEntity?>

    @Query("DELETE FROM cached_wallet")
    suspend fun clear()
}
