/*
 * Hilt module that registers SharedAuthGatewayImpl as the AuthGateway and AuthApiNetworkAdapter as
 * the AuthNetworkClient in the singleton component, so injecting either interface yields one
 * shared instance.
 */
package com.raldenor.data.repository.auth.shared

import com.raldenor.shared.auth.gateway.AuthGateway
import com.raldenor.shared.network.auth.AuthNetworkClient
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class SharedAuthBindingsModule {

    @Binds
    @Singleton
    abstract fun bindAuthGateway(impl: SharedAuthGatewayImpl): AuthGateway

    @Binds
    @Singleton
    abstract fun bindAuthNetworkClient(impl: AuthApiNetworkAdapter): AuthNetworkClient
}
