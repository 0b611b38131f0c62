/*
 * Hilt module that binds the dashboard repository interface to its implementation, scoped to the
 * app-wide singleton component.
 */
package com.raldenor.feature.dashboard.di

import com.raldenor.feature.dashboard.data.DashboardRepository
import com.raldenor.feature.dashboard.data.DashboardRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class DashboardModule {

    /**
     * A single shared instance serves every DashboardRepository request in the singleton
     * component.
     */
    @Binds
    @Singleton
    abstract fun bindDashboardRepository(impl: DashboardRepositoryImpl): DashboardRepository
}
