/*
 * Supplies the ClientEventsApi binding to Dagger. get() pulls Retrofit from the stored provider,
 * and provideClientEventsApi on the NetworkModule singleton turns it into the API object.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.ClientEventsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideClientEventsApiFactory implements Factory<ClientEventsApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideClientEventsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ClientEventsApi get() {
    // The provider is consulted again on every call, so this factory adds no caching of its own on
    // top of the module.
    return provideClientEventsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideClientEventsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideClientEventsApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides rejects a null from the module with a NullPointerException, so
   * callers never receive a null ClientEventsApi.
   */
  public static ClientEventsApi provideClientEventsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideClientEventsApi(retrofit));
  }
}
