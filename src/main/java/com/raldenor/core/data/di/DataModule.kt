/*
 * Builds the one Room database and hands each of its DAOs to Hilt, so classes can inject a DAO
 * without touching the database object. Every DAO provider takes the shared singleton database as
 * its parameter, so the database is built before any DAO is handed out.
 */
package com.raldenor.core.data.di

import android.content.Context

import androidx.room.Room

import com.raldenor.core.data.room.RaldeNorDatabase
import com.raldenor.core.data.room.dao.AdvertiserCampaignDao
import com.raldenor.core.data.room.dao.CachedBalanceDao
import com.raldenor.core.data.room.dao.CachedContextSnapshotDao
import com.raldenor.core.data.room.dao.CachedConversationDao
import com.raldenor.core.data.room.dao.CachedGamificationDao
import com.raldenor.core.data.room.dao.CachedInvestorDao
import com.raldenor.core.data.room.dao.CachedMessageDao
import com.raldenor.core.data.room.dao.CachedOrderDao
import com.raldenor.core.data.room.dao.CachedProfileDao
import com.raldenor.core.data.room.dao.CachedReferralDao
import com.raldenor.core.data.room.dao.CachedTransactionDao
import com.raldenor.core.data.room.dao.CachedWalletDao
import com.raldenor.core.data.room.dao.NodeConfigDao
import com.raldenor.core.data.room.dao.ScheduleDao
import com.raldenor.core.data.room.dao.TaskHistoryDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DataModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): RaldeNorDatabase =
        Room.databaseBuilder(context, RaldeNorDatabase::class.java, "raldenor.db")
            .addMigrations(
                RaldeNorDatabase.MIGRATION_1_2,
                RaldeNorDatabase.MIGRATION_2_3,
                RaldeNorDatabase.MIGRATION_3_4,
                RaldeNorDatabase.MIGRATION_4_5,
                RaldeNorDatabase.MIGRATION_5_6,
                RaldeNorDatabase.MIGRATION_6_7,
                RaldeNorDatabase.MIGRATION_7_8,
            )
            .build()

    /**
     * These DAO providers carry no scope, so Hilt calls the method again for each injection and
     * returns whatever the database accessor gives.
     */
    @Provides
    fun provideNodeConfigDao(db: RaldeNorDatabase): NodeConfigDao = db.nodeConfigDao()

    @Provides
    fun provideTaskHistoryDao(db: RaldeNorDatabase): TaskHistoryDao = db.taskHistoryDao()

    @Provides
    fun provideScheduleDao(db: RaldeNorDatabase): ScheduleDao = db.scheduleDao()

    @Provides
    fun provideAdvertiserCampaignDao(db: RaldeNorDatabase): AdvertiserCampaignDao =
        db.advertiserCampaignDao()

    @Provides
    fun provideCachedProfileDao(db: RaldeNorDatabase): CachedProfileDao = db.cachedProfileDao()

    @Provides
    fun provideCachedBalanceDao(db: RaldeNorDatabase): CachedBalanceDao = db.cachedBalanceDao()

    @Provides
    fun provideCachedGamificationDao(db: RaldeNorDatabase): CachedGamificationDao = db.cachedGamificationDao()

    @Provides
    fun provideCachedReferralDao(db: RaldeNorDatabase): CachedReferralDao = db.cachedReferralDao()

    @Provides
    fun provideCachedWalletDao(db: RaldeNorDatabase): CachedWalletDao = db.cachedWalletDao()

    @Provides
    fun provideCachedInvestorDao(db: RaldeNorDatabase): CachedInvestorDao = db.cachedInvestorDao()

    @Provides
    fun provideCachedTransactionDao(db: RaldeNorDatabase): CachedTransactionDao = db.cachedTransactionDao()

    @Provides
    fun provideCachedConversationDao(db: RaldeNorDatabase): CachedConversationDao = db.cachedConversationDao()

    @Provides
    fun provideCachedMessageDao(db: RaldeNorDatabase): CachedMessageDao = db.cachedMessageDao()

    @Provides
    fun provideCachedOrderDao(db: RaldeNorDatabase): CachedOrderDao = db.cachedOrderDao()

    /**
     * The only DAO provider scoped as a singleton, so Hilt caches its result and every consumer
     * shares one instance.
     */
    @Provides
    @Singleton
    fun provideCachedContextSnapshotDao(db: RaldeNorDatabase): CachedContextSnapshotDao =
        db.cachedContextSnapshotDao()
}
