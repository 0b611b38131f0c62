/*
 * Keeps advertiser campaigns in the advertiser_campaigns table. insert adds or replaces one
 * campaign and returns its row id, getAll lists campaigns newest createdAt first, and the two
 * deletes remove one id or every row.
 */
package com.raldenor.core.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.raldenor.core.data.room.entity.AdvertiserCampaignEntity

@Dao
interface AdvertiserCampaignDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(campaign: AdvertiserCampaignEntity): Long

    @Query("SELECT * FROM advertiser_campaigns ORDER BY createdAt DESC")
    suspend fun getAll(): List<AdvertiserCampaignEntity>

    @Query("DELETE FROM advertiser_campaigns WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM advertiser_campaigns")
    suspend fun deleteAll()
}
