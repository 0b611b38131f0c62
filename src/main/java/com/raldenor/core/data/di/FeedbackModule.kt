/*
 * Maps the common haptic and sound feedback interfaces to their data-layer implementations, each
 * scoped as a singleton so callers depend only on the interfaces and share one instance of each.
 */
package com.raldenor.core.data.di

import com.raldenor.core.common.audio.SoundManager
import com.raldenor.core.common.haptic.HapticFeedbackManager
import com.raldenor.core.data.audio.SoundManagerImpl
import com.raldenor.core.data.haptic.HapticFeedbackManagerImpl

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class FeedbackModule {

    @Binds
    @Singleton
    abstract fun bindHapticFeedbackManager(
        impl: HapticFeedbackManagerImpl,
    ): HapticFeedbackManager

    @Binds
    @Singleton
    abstract fun bindSoundManager(
        impl: SoundManagerImpl,
    ): SoundManager
}
