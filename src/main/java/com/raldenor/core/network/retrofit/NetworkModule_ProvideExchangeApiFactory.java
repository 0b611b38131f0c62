/*
 * Supplies the ExchangeApi binding to Dagger. The stored Retrofit provider feeds
 * provideExchangeApi on the NetworkModule singleton.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.ExchangeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideExchangeApiFactory implements Factory<ExchangeApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideExchangeApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ExchangeApi get() {
    // Each call re-resolves Retrofit and reruns the module method. This class keeps no reference
    // to the API it returns.
    return provideExchangeApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideExchangeApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideExchangeApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException when the module yields null, so a failed
   * ExchangeApi setup surfaces at injection time.
   */
  public static ExchangeApi provideExchangeApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideExchangeApi(retrofit));
  }
}
