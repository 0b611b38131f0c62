/*
 * Hilt module that binds AdvertiserCabinetRepositoryImpl as the one app-wide
 * AdvertiserCabinetRepository, so injection points receive the interface type.
 */
package com.raldenor.feature.advertisercabinet

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AdvertiserCabinetModule {

    @Binds
    @Singleton
    abstract fun bindAdvertiserCabinetRepository(impl: AdvertiserCabinetRepositoryImpl): AdvertiserCabinetRepository
}
