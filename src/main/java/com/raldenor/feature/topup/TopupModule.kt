/*
 * Hilt module binding TopupRepository to TopupRepositoryImpl in the singleton component, so one
 * shared implementation is injected wherever the interface is requested.
 */
package com.raldenor.feature.topup

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class TopupModule {
    @Binds
    @Singleton
    abstract fun bindTopupRepository(impl: TopupRepositoryImpl): TopupRepository
}
