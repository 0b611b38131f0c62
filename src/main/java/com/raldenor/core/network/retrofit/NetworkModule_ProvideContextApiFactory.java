/*
 * Supplies the ContextApi binding to Dagger by passing a Retrofit instance to provideContextApi on
 * the singleton NetworkModule.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.ContextApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideContextApiFactory implements Factory<ContextApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideContextApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ContextApi get() {
    // Retrofit is resolved on each call, and the module method runs each time; whether the result
    // is shared is up to the module.
    return provideContextApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideContextApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideContextApiFactory(retrofitProvider);
  }

  /**
   * A null returned by the module is turned into a NullPointerException by
   * checkNotNullFromProvides instead of being passed on.
   */
  public static ContextApi provideContextApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideContextApi(retrofit));
  }
}
