package com.raldenor.feature.support.di

import dagger.Module

/**
 * Dagger module for the support feature. It declares no explicit bindings.
 */
@Module
object SupportModule
