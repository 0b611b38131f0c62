package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedGamificationEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedGamificationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedGamificationEntity)

    @Query("SELECT * FROM cached_gamification WHERE id = 1")
    fun observe(): Flow<CachedGamificationEntity?>

    @Query("DELETE FROM cached_gamification")
    suspend fun clear()
}
