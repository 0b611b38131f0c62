/*
 * Registers Hilt singleton providers for the connectivity classes, so each one is built once for
 * the application component. The network monitor is assembled from the ping measurer and the
 * quality analyzer, and the connection manager wraps that same monitor instance. The carrier and
 * Wi-Fi providers receive the application context. The external IP provider gets its own OkHttp
 * client with five-second connect and read timeouts instead of an injected client.
 */
package com.raldenor.core.connectivity.di

import android.content.Context
import com.raldenor.core.connectivity.manager.ConnectionManager
import com.raldenor.core.connectivity.monitor.NetworkMonitor
import com.raldenor.core.connectivity.monitor.NetworkQualityAnalyzer
import com.raldenor.core.connectivity.monitor.PingMeasurer
import com.raldenor.core.connectivity.provider.CarrierInfoProvider
import com.raldenor.core.connectivity.provider.ExternalIpProvider
import com.raldenor.core.connectivity.provider.WifiInfoProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object ConnectivityModule {

    @Provides
    @Singleton
    fun providePingMeasurer(): PingMeasurer {
        return PingMeasurer()
    }

    @Provides
    @Singleton
    fun provideNetworkQualityAnalyzer(): NetworkQualityAnalyzer {
        return NetworkQualityAnalyzer()
    }

    @Provides
    @Singleton
    fun provideNetworkMonitor(
        @ApplicationContext context: Context,
        pingMeasurer: PingMeasurer,
        qualityAnalyzer: NetworkQualityAnalyzer
    ): NetworkMonitor {
        // Both dependencies are the singletons from the two providers above, so any other consumer
        // of them shares state with this monitor.
        return NetworkMonitor(context, pingMeasurer, qualityAnalyzer)
    }

    @Provides
    @Singleton
    fun provideConnectionManager(
        networkMonitor: NetworkMonitor
    ): ConnectionManager {
        return ConnectionManager(networkMonitor)
    }

    @Provides
    @Singleton
    fun provideCarrierInfoProvider(
        @ApplicationContext context: Context
    ): CarrierInfoProvider {
        return CarrierInfoProvider(context)
    }

    @Provides
    @Singleton
    fun provideWifiInfoProvider(
        @ApplicationContext context: Context
    ): WifiInfoProvider {
        return WifiInfoProvider(context)
    }

    @Provides
    @Singleton
    fun provideExternalIpProvider(): ExternalIpProvider =
        ExternalIpProvider(externalServicesHttpClient())

    private const val EXTERNAL_SERVICE_TIMEOUT_SECONDS = 5L

    /**
     * Internal so other code in the module can build a client with the same timeouts; the write
     * timeout is left at OkHttp's default.
     */
    internal fun externalServicesHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(EXTERNAL_SERVICE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(EXTERNAL_SERVICE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
}
