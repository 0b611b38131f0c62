/*
 * Supplies the NavApi binding to Dagger by forwarding a provider-supplied Retrofit to
 * NetworkModule.INSTANCE.provideNavApi.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.NavApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNavApiFactory implements Factory<NavApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideNavApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NavApi get() {
    // Retrofit is resolved on each call and the module asked again; any sharing of the NavApi is
    // decided there.
    return provideNavApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideNavApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideNavApiFactory(retrofitProvider);
  }

  /**
   * A null from the module becomes a NullPointerException through checkNotNullFromProvides instead
   * of reaching callers.
   */
  public static NavApi provideNavApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNavApi(retrofit));
  }
}
