package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedInvestorEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedInvestorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedInvestorEntity)

    @Query("SELECT * FROM cached_investor WHERE id = 1")
    fun observe(): Flow<CachedInvestorEntity?>

    @Query("DELETE FROM cached_investor")
    suspend fun clear()
}
