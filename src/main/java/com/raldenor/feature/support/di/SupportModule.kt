package com.raldenor.feature.support.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Dagger module for the support feature. It declares no explicit bindings.
 */
@Module
@InstallIn(SingletonComponent::class)
object SupportModule
