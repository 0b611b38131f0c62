package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.CachedReferralEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface CachedReferralDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedReferralEntity)

    @Query("SELECT * FROM cached_referral WHERE id = 1")
    fun observe(): Flow<CachedReferralEntity?>

    @Query("DELETE FROM cached_referral")
    suspend fun clear()
}
