package com.raldenor.data.privatevm

import com.raldenor.domain.server.repository.PrivateVmRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Dagger wiring for the Private VM data layer. Binds the domain
 * [PrivateVmRepository] contract to the concrete [PrivateVmRepositoryImpl].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class PrivateVmModule {

    /**
     * Singleton scope makes every injection point share one repository instance within the
     * component.
     */
    @Binds
    @Singleton
    abstract fun bindPrivateVmRepository(
        impl: PrivateVmRepositoryImpl,
    ): PrivateVmRepository
}
