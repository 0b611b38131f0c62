/*
 * Supplies the MeBalanceApi binding to Dagger by forwarding a provider-supplied Retrofit to
 * NetworkModule.INSTANCE.provideMeBalanceApi.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.MeBalanceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMeBalanceApiFactory implements Factory<MeBalanceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMeBalanceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MeBalanceApi get() {
    // Retrofit is fetched on every call. Whether repeated calls share one API object is decided by
    // the module and by the provider's scope.
    return provideMeBalanceApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMeBalanceApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMeBalanceApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returns null, so
   * injected MeBalanceApi values are never null.
   */
  public static MeBalanceApi provideMeBalanceApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMeBalanceApi(retrofit));
  }
}
