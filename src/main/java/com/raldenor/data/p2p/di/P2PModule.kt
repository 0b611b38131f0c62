/*
 * Registers a Hilt binding in the application-wide component so that any request for P2PRepository
 * receives P2PRepositoryImpl.
 */
package com.raldenor.data.p2p.di

import com.raldenor.data.p2p.repository.P2PRepositoryImpl
import com.raldenor.domain.p2p.repository.P2PRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class P2PModule {

    /**
     * Singleton scope makes every injection point share one implementation instance.
     */
    @Binds
    @Singleton
    abstract fun bindP2PRepository(
        impl: P2PRepositoryImpl
    ): P2PRepository
}
