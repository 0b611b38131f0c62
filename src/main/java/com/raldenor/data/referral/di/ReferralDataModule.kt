/*
 * Dagger module that binds ReferralRepositoryImpl as the ReferralRepository, singleton-scoped so
 * injections share one instance.
 */
package com.raldenor.data.referral.di

import com.raldenor.data.referral.ReferralRepositoryImpl
import com.raldenor.domain.referral.repository.ReferralRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class ReferralDataModule {

    @Binds
    @Singleton
    abstract fun bindReferralRepository(impl: ReferralRepositoryImpl): ReferralRepository
}
