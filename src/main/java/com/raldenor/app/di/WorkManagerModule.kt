package com.raldenor.app.di

import android.content.Context
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Provides the app's [WorkManager]. It is initialised on demand from RaldeNorApplication's
 * Configuration.Provider, so workers get the HiltWorkerFactory.
 */
@Module
@InstallIn(SingletonComponent::class)
object WorkManagerModule {
    @Provides
    fun provideWorkManager(@ApplicationContext context: Context): WorkManager =
        WorkManager.getInstance(context)
}
