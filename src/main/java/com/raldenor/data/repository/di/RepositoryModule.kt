/*
 * Sets up a Hilt module that makes the Room-backed implementation the singleton provider of the
 * node config repository interface.
 */
package com.raldenor.data.repository.di

import com.raldenor.data.repository.node.NodeConfigRepositoryImpl
import com.raldenor.domain.server.repository.NodeConfigRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    /**
     * Binds reuses the implementation's injectable constructor, giving one instance per singleton
     * component.
     */
    @Binds
    @Singleton
    abstract fun bindNodeConfigRepository(
        impl: NodeConfigRepositoryImpl,
    ): NodeConfigRepository
}
