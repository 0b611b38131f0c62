package com.raldenor.core.network.retrofit

import com.google.gson.Gson
import com.raldenor.core.connectivity.interceptor.RetryInterceptor
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.api.AmmApi
import com.raldenor.core.network.api.AuthApi
import com.raldenor.core.network.api.BandwidthApi
import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.api.ClientEventsApi
import com.raldenor.core.network.api.ContextApi
import com.raldenor.core.network.api.DevicesApi
import com.raldenor.core.network.api.ExchangeApi
import com.raldenor.core.network.api.InboxApi
import com.raldenor.core.network.api.IntegrityApi
import com.raldenor.core.network.api.InvestorCabinetApi
import com.raldenor.core.network.api.MarketplaceApi
import com.raldenor.core.network.api.MeBalanceApi
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.MoneyHubApi
import com.raldenor.core.network.api.NavApi
import com.raldenor.core.network.api.NetworkJournalApi
import com.raldenor.core.network.api.NetworkStatsApi
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.PrivateVmApi
import com.raldenor.core.network.api.ProviderApi
import com.raldenor.core.network.api.PushApi
import com.raldenor.core.network.api.ReadOnlyExchangeApi
import com.raldenor.core.network.api.ReadOnlyExchangeTransport
import com.raldenor.core.network.api.ReferralApi
import com.raldenor.core.network.api.ScheduleApi
import com.raldenor.core.network.api.SwapApi
import com.raldenor.core.network.api.TaskApi
import com.raldenor.core.network.api.TokenPriceApi
import com.raldenor.core.network.api.TransferApi
import com.raldenor.core.network.api.TurnApi
import com.raldenor.core.network.api.UserApi
import com.raldenor.core.network.api.UserDeviceApi
import com.raldenor.core.network.api.ValidatorApi
import com.raldenor.core.network.api.VersionApi
import com.raldenor.core.network.api.WalletApi
import com.raldenor.core.network.api.WsTicketApi
import com.raldenor.core.network.relay.RelayApiProxy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The API client: one OkHttp client and one Gson Retrofit on [ApiEndpointResolver]'s base URL,
 * and the Retrofit APIs built from it.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Credentials first, then the retry of safe requests, the relay tunnel, the switch to the
     * fallback host, and last the one-shot marking of unsafe bodies.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        retryInterceptor: RetryInterceptor,
        relayApiProxy: RelayApiProxy,
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(retryInterceptor)
        .addInterceptor(relayApiProxy)
        .addInterceptor(FallbackRetryInterceptor())
        .addInterceptor(UnsafeRequestOneShotInterceptor())
        .build()

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl("${ApiEndpointResolver.currentBaseUrl}/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * Public read-only exchange routes: a client of their own, without credentials, that only
     * lets [ReadOnlyExchangeTransport]'s routes through to the API endpoints.
     */
    @Provides
    @Singleton
    fun provideReadOnlyExchangeApi(gson: Gson): ReadOnlyExchangeApi {
        val origins = ApiEndpointResolver.ENDPOINTS.map { it.toHttpUrl() }
        val client = OkHttpClient.Builder()
            .addInterceptor(FallbackRetryInterceptor())
            .addInterceptor(ReadOnlyExchangeTransport(origins.first(), origins.drop(1)))
            .build()
        return Retrofit.Builder()
            .baseUrl("${ApiEndpointResolver.currentBaseUrl}/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ReadOnlyExchangeApi::class.java)
    }

    @Provides @Singleton
    fun provideAdminApi(retrofit: Retrofit): AdminApi = retrofit.create(AdminApi::class.java)

    @Provides @Singleton
    fun provideAmmApi(retrofit: Retrofit): AmmApi = retrofit.create(AmmApi::class.java)

    @Provides @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides @Singleton
    fun provideBandwidthApi(retrofit: Retrofit): BandwidthApi = retrofit.create(BandwidthApi::class.java)

    @Provides @Singleton
    fun provideCabinetApi(retrofit: Retrofit): CabinetApi = retrofit.create(CabinetApi::class.java)

    @Provides @Singleton
    fun provideClientEventsApi(retrofit: Retrofit): ClientEventsApi = retrofit.create(ClientEventsApi::class.java)

    @Provides @Singleton
    fun provideContextApi(retrofit: Retrofit): ContextApi = retrofit.create(ContextApi::class.java)

    @Provides @Singleton
    fun provideDevicesApi(retrofit: Retrofit): DevicesApi = retrofit.create(DevicesApi::class.java)

    @Provides @Singleton
    fun provideExchangeApi(retrofit: Retrofit): ExchangeApi = retrofit.create(ExchangeApi::class.java)

    @Provides @Singleton
    fun provideInboxApi(retrofit: Retrofit): InboxApi = retrofit.create(InboxApi::class.java)

    @Provides @Singleton
    fun provideIntegrityApi(retrofit: Retrofit): IntegrityApi = retrofit.create(IntegrityApi::class.java)

    @Provides @Singleton
    fun provideInvestorCabinetApi(retrofit: Retrofit): InvestorCabinetApi =
        retrofit.create(InvestorCabinetApi::class.java)

    @Provides @Singleton
    fun provideMarketplaceApi(retrofit: Retrofit): MarketplaceApi = retrofit.create(MarketplaceApi::class.java)

    @Provides @Singleton
    fun provideMeBalanceApi(retrofit: Retrofit): MeBalanceApi = retrofit.create(MeBalanceApi::class.java)

    @Provides @Singleton
    fun provideMessagingApi(retrofit: Retrofit): MessagingApi = retrofit.create(MessagingApi::class.java)

    @Provides @Singleton
    fun provideMoneyHubApi(retrofit: Retrofit): MoneyHubApi = retrofit.create(MoneyHubApi::class.java)

    @Provides @Singleton
    fun provideNavApi(retrofit: Retrofit): NavApi = retrofit.create(NavApi::class.java)

    @Provides @Singleton
    fun provideNetworkJournalApi(retrofit: Retrofit): NetworkJournalApi = retrofit.create(NetworkJournalApi::class.java)

    @Provides @Singleton
    fun provideNetworkStatsApi(retrofit: Retrofit): NetworkStatsApi = retrofit.create(NetworkStatsApi::class.java)

    @Provides @Singleton
    fun provideNodeApi(retrofit: Retrofit): NodeApi = retrofit.create(NodeApi::class.java)

    @Provides @Singleton
    fun providePrivateVmApi(retrofit: Retrofit): PrivateVmApi = retrofit.create(PrivateVmApi::class.java)

    @Provides @Singleton
    fun provideProviderApi(retrofit: Retrofit): ProviderApi = retrofit.create(ProviderApi::class.java)

    @Provides @Singleton
    fun providePushApi(retrofit: Retrofit): PushApi = retrofit.create(PushApi::class.java)

    @Provides @Singleton
    fun provideReferralApi(retrofit: Retrofit): ReferralApi = retrofit.create(ReferralApi::class.java)

    @Provides @Singleton
    fun provideScheduleApi(retrofit: Retrofit): ScheduleApi = retrofit.create(ScheduleApi::class.java)

    @Provides @Singleton
    fun provideSwapApi(retrofit: Retrofit): SwapApi = retrofit.create(SwapApi::class.java)

    @Provides @Singleton
    fun provideTaskApi(retrofit: Retrofit): TaskApi = retrofit.create(TaskApi::class.java)

    @Provides @Singleton
    fun provideTokenPriceApi(retrofit: Retrofit): TokenPriceApi = retrofit.create(TokenPriceApi::class.java)

    @Provides @Singleton
    fun provideTransferApi(retrofit: Retrofit): TransferApi = retrofit.create(TransferApi::class.java)

    @Provides @Singleton
    fun provideTurnApi(retrofit: Retrofit): TurnApi = retrofit.create(TurnApi::class.java)

    @Provides @Singleton
    fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    @Provides @Singleton
    fun provideUserDeviceApi(retrofit: Retrofit): UserDeviceApi = retrofit.create(UserDeviceApi::class.java)

    @Provides @Singleton
    fun provideValidatorApi(retrofit: Retrofit): ValidatorApi = retrofit.create(ValidatorApi::class.java)

    @Provides @Singleton
    fun provideVersionApi(retrofit: Retrofit): VersionApi = retrofit.create(VersionApi::class.java)

    @Provides @Singleton
    fun provideWalletApi(retrofit: Retrofit): WalletApi = retrofit.create(WalletApi::class.java)

    @Provides @Singleton
    fun provideWsTicketApi(retrofit: Retrofit): WsTicketApi = retrofit.create(WsTicketApi::class.java)
}
