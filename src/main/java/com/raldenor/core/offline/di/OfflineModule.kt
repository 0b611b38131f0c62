/*
 * Hilt module that wires the offline queue into the app-wide singleton component. It binds the
 * queue and executor interfaces to their implementations and provides the database. The DAO is
 * taken from that database, and one shared Gson is handed to the ConflictResolver.
 */
package com.raldenor.core.offline.di

import android.content.Context

import com.google.gson.Gson
import com.raldenor.core.offline.data.OfflineDatabase
import com.raldenor.core.offline.data.PendingOperationDao
import com.raldenor.core.offline.queue.OperationQueue
import com.raldenor.core.offline.queue.OperationQueueImpl
import com.raldenor.core.offline.sync.ConflictResolver
import com.raldenor.core.offline.sync.DefaultOperationExecutor
import com.raldenor.core.offline.sync.OperationExecutor

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Hilt module for offline queue components
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class OfflineModule {

    /**
     * Consumers ask for OperationQueue, and Hilt supplies the single OperationQueueImpl.
     */
    @Binds
    @Singleton
    abstract fun bindOperationQueue(impl: OperationQueueImpl): OperationQueue

    @Binds
    @Singleton
    abstract fun bindOperationExecutor(impl: DefaultOperationExecutor): OperationExecutor

    companion object {
        @Provides
        @Singleton
        fun provideOfflineDatabase(
            @ApplicationContext context: Context
        ): OfflineDatabase {
            // Uses the application context, so the database is not tied to any activity's
            // lifetime.
            return OfflineDatabase.create(context)
        }

        @Provides
        @Singleton
        fun providePendingOperationDao(
            database: OfflineDatabase
        ): PendingOperationDao {
            // The DAO comes from the singleton database, so every injected DAO shares one
            // connection source.
            return database.pendingOperationDao()
        }

        @Provides
        @Singleton
        fun provideGson(): Gson {
            return Gson()
        }

        /**
         * Receives the same singleton Gson as everything else in this component.
         */
        @Provides
        @Singleton
        fun provideConflictResolver(gson: Gson): ConflictResolver {
            return ConflictResolver(gson)
        }
    }
}
