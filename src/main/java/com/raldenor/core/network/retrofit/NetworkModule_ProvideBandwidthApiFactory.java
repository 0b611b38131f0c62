/*
 * Supplies the BandwidthApi binding to Dagger. It takes Retrofit from an injected provider and
 * forwards it to provideBandwidthApi on the NetworkModule singleton.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.BandwidthApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideBandwidthApiFactory implements Factory<BandwidthApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideBandwidthApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BandwidthApi get() {
    // Each get() resolves Retrofit again and reruns the module method. Any reuse of the returned
    // API is decided by the module and by the provider's scope.
    return provideBandwidthApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideBandwidthApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBandwidthApiFactory(retrofitProvider);
  }

  /**
   * A null result from the module becomes a NullPointerException here, raised through
   * checkNotNullFromProvides.
   */
  public static BandwidthApi provideBandwidthApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBandwidthApi(retrofit));
  }
}
