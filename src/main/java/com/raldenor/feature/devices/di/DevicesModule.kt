/*
 * Tells Hilt, for the app-wide singleton component, which implementation to supply wherever
 * DevicesRepository is injected.
 */
package com.raldenor.feature.devices.di

import com.raldenor.feature.devices.data.DevicesRepository
import com.raldenor.feature.devices.data.DevicesRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class DevicesModule {

    @Binds @Singleton
    abstract fun bindDevicesRepository(impl: DevicesRepositoryImpl): DevicesRepository
}
