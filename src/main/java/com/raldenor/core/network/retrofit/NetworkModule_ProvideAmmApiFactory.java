/*
 * Supplies the AmmApi binding to Dagger by passing a Retrofit instance to provideAmmApi on the
 * singleton NetworkModule.
 */
package com.raldenor.core.network.retrofit;

import com.raldenor.core.network.api.AmmApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAmmApiFactory implements Factory<AmmApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAmmApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AmmApi get() {
    // Retrofit is fetched from the provider on each call, and the module method runs again each
    // time.
    return provideAmmApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAmmApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAmmApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module returns null, so a missing
   * AmmApi fails here rather than at a later call site.
   */
  public static AmmApi provideAmmApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAmmApi(retrofit));
  }
}
