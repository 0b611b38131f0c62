/*
 * Installs the network, referral, shared-auth and repository modules into the singleton component
 * by including them. The object has no members; its annotations are its whole effect.
 */
package com.raldenor.app.di

import com.raldenor.core.network.retrofit.NetworkModule
import com.raldenor.data.referral.di.ReferralDataModule
import com.raldenor.data.repository.auth.shared.SharedAuthBindingsModule
import com.raldenor.data.repository.di.RepositoryModule
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Bridge module that includes the network, referral, auth and repository bindings.
 */
@Module(
    includes = [
        NetworkModule::class,
        ReferralDataModule::class,
        SharedAuthBindingsModule::class,
        RepositoryModule::class,
    ],
)
@InstallIn(SingletonComponent::class)
object NetworkModuleBridge
