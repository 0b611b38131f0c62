/*
 * Tells Hilt to supply MarketplaceRepositoryImpl wherever MarketplaceRepository is requested,
 * within the app-wide singleton component.
 */
package com.raldenor.data.marketplace.di

import com.raldenor.data.marketplace.MarketplaceRepositoryImpl
import com.raldenor.domain.marketplace.repository.MarketplaceRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Dagger module for marketplace data layer bindings.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class MarketplaceDataModule {

    @Binds
    @Singleton
    abstract fun bindMarketplaceRepository(
        impl: MarketplaceRepositoryImpl,
    ): MarketplaceRepository
}
