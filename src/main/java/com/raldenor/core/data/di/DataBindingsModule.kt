/*
 * Tells Hilt which concrete class to supply whenever an interface from the network, shared, domain
 * or data layers is injected, so consumers depend only on the interface. Every binding lives in
 * the application-wide singleton component and is scoped as a singleton, so all injection sites
 * share one instance of each implementation for the life of the process. This module only maps
 * types; each implementation is built through its own injectable constructor.
 */
package com.raldenor.core.data.di

import com.raldenor.core.data.auth.DeviceIdProviderImpl
import com.raldenor.core.data.auth.TokenProviderImpl
import com.raldenor.core.data.auth.shared.SessionGatewayAdapter
import com.raldenor.core.data.auth.shared.SharedTokenStoreAdapter
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.repository.ContextSnapshotRepository
import com.raldenor.core.data.repository.ContextSnapshotRepositoryImpl
import com.raldenor.core.data.repository.ExchangeOrdersRepository
import com.raldenor.core.data.repository.ExchangeOrdersRepositoryImpl
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.data.repository.InvestorCabinetRepositoryImpl
import com.raldenor.core.data.repository.MeBalanceRepository
import com.raldenor.core.data.repository.MeBalanceRepositoryImpl
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.MoneyHubRepositoryImpl
import com.raldenor.core.data.repository.NetworkJournalRepository
import com.raldenor.core.data.repository.NetworkJournalRepositoryImpl
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.data.repository.NetworkPulseRepositoryImpl
import com.raldenor.core.data.repository.ProxyRepository
import com.raldenor.core.data.repository.ProxyRepositoryImpl
import com.raldenor.core.data.repository.SwapRepository
import com.raldenor.core.data.repository.SwapRepositoryImpl
import com.raldenor.core.data.repository.WalletRepository
import com.raldenor.core.data.repository.WalletRepositoryImpl
import com.raldenor.core.network.auth.DeviceIdProvider
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.domain.server.repository.SecurityRepository
import com.raldenor.shared.auth.gateway.SessionGateway
import com.raldenor.shared.storage.TokenStore

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class DataBindingsModule {

    @Binds
    @Singleton
    abstract fun bindTokenProvider(impl: TokenProviderImpl): TokenProvider

    @Binds
    @Singleton
    abstract fun bindDeviceIdProvider(impl: DeviceIdProviderImpl): DeviceIdProvider

    @Binds
    @Singleton
    abstract fun bindMeBalanceRepository(impl: MeBalanceRepositoryImpl): MeBalanceRepository

    @Binds
    @Singleton
    abstract fun bindWalletRepository(impl: WalletRepositoryImpl): WalletRepository

    /**
     * Interfaces from the shared auth and storage packages are satisfied by adapter classes of
     * this data module, so swapping an adapter means changing only the parameter type here.
     */
    @Binds
    @Singleton
    abstract fun bindSessionGateway(impl: SessionGatewayAdapter): SessionGateway

    @Binds
    @Singleton
    abstract fun bindTokenStore(impl: SharedTokenStoreAdapter): TokenStore

    @Binds
    @Singleton
    abstract fun bindProxyRepository(impl: ProxyRepositoryImpl): ProxyRepository

    @Binds
    @Singleton
    abstract fun bindSwapRepository(impl: SwapRepositoryImpl): SwapRepository

    @Binds
    @Singleton
    abstract fun bindMoneyHubRepository(impl: MoneyHubRepositoryImpl): MoneyHubRepository

    @Binds
    @Singleton
    abstract fun bindContextSnapshotRepository(impl: ContextSnapshotRepositoryImpl): ContextSnapshotRepository

    @Binds
    @Singleton
    abstract fun bindNetworkJournalRepository(impl: NetworkJournalRepositoryImpl): NetworkJournalRepository

    @Binds
    @Singleton
    abstract fun bindNetworkPulseRepository(impl: NetworkPulseRepositoryImpl): NetworkPulseRepository

    @Binds
    @Singleton
    abstract fun bindInvestorCabinetRepository(impl: InvestorCabinetRepositoryImpl): InvestorCabinetRepository

    @Binds
    @Singleton
    abstract fun bindExchangeOrdersRepository(impl: ExchangeOrdersRepositoryImpl): ExchangeOrdersRepository

    /**
     * The domain repository is backed directly by the preferences class. Injecting
     * SecurityPreferences itself uses that class's own scope, not this binding's, so the two can
     * be different objects unless the class is also a singleton.
     */
    @Binds
    @Singleton
    abstract fun bindSecurityRepository(impl: SecurityPreferences): SecurityRepository
}
