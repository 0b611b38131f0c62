package com.raldenor.feature.profile.di

import com.raldenor.feature.profile.ProfileRepository
import com.raldenor.feature.profile.data.ProfileApi
import com.raldenor.feature.profile.data.ProfileRepositoryImpl
import com.raldenor.feature.profile.data.TokenApi
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Profile data wiring: the repository binding and the profile and token Retrofit APIs.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ProfileModule {

    @Binds
    @Singleton
    abstract fun bindProfileRepository(impl: ProfileRepositoryImpl): ProfileRepository

    companion object {
        @Provides
        @Singleton
        fun provideProfileApi(retrofit: Retrofit): ProfileApi = retrofit.create(ProfileApi::class.java)

        @Provides
        @Singleton
        fun provideTokenApi(retrofit: Retrofit): TokenApi = retrofit.create(TokenApi::class.java)
    }
}
