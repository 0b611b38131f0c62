package com.raldenor.feature.advertisercabinet

import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class AdvertiserCabinetModule {

    /**
     * One repository instance is shared across the Singleton component.
     */
    @Binds
    @Singleton
    abstract fun bindAdvertiserCabinetRepository(impl: AdvertiserCabinetRepositoryImpl): AdvertiserCabinetRepository
}
