/*
 * Supplies the MarketplaceApi binding to Dagger. get() takes Retrofit from the stored provider and
 * lets provideMarketplaceApi on the NetworkModule singleton build the API.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.MarketplaceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMarketplaceApiFactory implements Factory<MarketplaceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMarketplaceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarketplaceApi get() {
    // Each call resolves Retrofit again and reruns the module method, so this factory adds no
    // caching layer.
    return provideMarketplaceApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMarketplaceApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMarketplaceApiFactory(retrofitProvider);
  }

  /**
   * A null MarketplaceApi from the module is turned into a NullPointerException by
   * checkNotNullFromProvides, so it fails here and not at a later call site.
   */
  public static MarketplaceApi provideMarketplaceApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMarketplaceApi(retrofit));
  }
}
