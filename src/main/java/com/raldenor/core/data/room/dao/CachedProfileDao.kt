package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedProfileEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedProfileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedProfileEntity)

    @Query("SELECT * FROM cached_profile WHERE id = 1")
    fun observe(): Flow<CachedProfileEntity?>

    @Query("DELETE FROM cached_profile")
    suspend fun clear()
}
