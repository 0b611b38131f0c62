package com.raldenor.data.repository.di

import com.raldenor.data.repository.node.NodeConfigRepositoryImpl
import com.raldenor.domain.server.repository.NodeConfigRepository

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class RepositoryModule {

    /**
     * The one Impl instance serves every NodeConfigRepository injection.
     */
    @Binds
    @Singleton
    abstract fun bindNodeConfigRepository(
        impl: NodeConfigRepositoryImpl,
    ): NodeConfigRepository
}
