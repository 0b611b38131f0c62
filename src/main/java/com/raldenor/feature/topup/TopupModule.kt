package com.raldenor.feature.topup

import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class TopupModule {
    /**
     * Injecting TopupRepository yields one shared TopupRepositoryImpl per component.
     */
    @Binds
    @Singleton
    abstract fun bindTopupRepository(impl: TopupRepositoryImpl): TopupRepository
}
